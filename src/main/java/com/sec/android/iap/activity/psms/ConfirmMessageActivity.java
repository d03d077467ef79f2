/*
 * Shows the payment confirmation text passed in the "confirmMsg" extra, together with the product
 * name and price from the shared application purchaseItemInfo, and returns the user's choice to the
 * activity that started it. onCreate reads and checks the extra, then inflates the layout, and
 * initViews fills the views and routes both buttons to onClick. The Pay button returns RESULT_OK.
 * Cancel and the header return RESULT_CANCELED, and every choice finishes the screen.
 * PaymentActivity starts this screen with request code 2 and sends the next payment SMS only when
 * it gets RESULT_OK.
 */
package com.sec.android.iap.activity.psms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.view.PageHeader;

public class ConfirmMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Confirmation text taken from the intent; onCreate sets it before initViews copies it into
     * contentsView.
     */
    private String message = null;
    private PageHeader pageHeader = null;
    private TextView itemNameView = null;
    private TextView itemPriceView = null;
    private TextView contentsView = null;
    private Button okButton = null;
    private Button cancelButton = null;

    private void initViews() {
        pageHeader = (PageHeader) findViewById(R.id.PageHeader);
        pageHeader.setTitle(R.string.IDS_SAPPS_HEADER_PAYMENT_INFORMATION);

        this.itemNameView = (TextView) findViewById(R.id.itemName);
        this.itemPriceView = (TextView) findViewById(R.id.itemPriceString);
        this.contentsView = (TextView) findViewById(R.id.contents);

        this.itemNameView.setText(this.application.purchaseItemInfo.getItemName());
        this.itemPriceView.setText(this.application.purchaseItemInfo.getItemPriceString());
        this.contentsView.setText(this.message);

        this.okButton = (Button) findViewById(R.id.softkey_ok_button_id);
        this.cancelButton = (Button) findViewById(R.id.softkey_cancel_button_id);

        // Only the OK button is relabelled, to Pay; the cancel button keeps the text from the
        // layout it shares with the terms screen.
        this.okButton.setText(R.string.IDS_SAPPS_BUTTON_PAY);

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Any view id other than these three sets no result and leaves the screen open.
        switch (id) {
            case R.id.softkey_ok_button_id:
                this.setResult(RESULT_OK);
                finish();
                break;
            case R.id.softkey_cancel_button_id:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.commonHeader:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String errorMsg = null;
        Intent intent = getIntent();

        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                this.message = extra.getString("confirmMsg");
                // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both
                // count as not found.
                if (TextUtils.isEmpty(this.message)) {
                    errorMsg = "confirmMsg Not Found";
                }
            } else {
                errorMsg = "Extra Data is not found";
            }
        } else {
            errorMsg = "Intent is not found";
        }

        // All three failures show their reason as a short toast and report RESULT_CANCELED to the
        // caller.
        if (errorMsg != null) {
            Toast.makeText(ConfirmMessageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            ConfirmMessageActivity.this.setResult(RESULT_CANCELED);
            ConfirmMessageActivity.this.finish();
        }

        setContentView(R.layout.psms_tncmsg_agree);
        initViews();
    }
}
