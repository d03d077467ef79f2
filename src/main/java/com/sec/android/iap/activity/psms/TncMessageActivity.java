/*
 * Shows terms-and-conditions text from the "tncMsg" extra with the product name and price, and
 * returns the user's Accept or Decline choice to the activity that started it. onCreate reads and
 * checks the extra and inflates the same layout as the confirm screen. It then calls initViews,
 * which fills the texts, relabels both buttons and routes them to onClick. Accept returns
 * RESULT_OK. Decline and the header return RESULT_CANCELED, and each choice finishes the screen.
 * PaymentActivity starts it with request code 2 and sends the next SMS only on RESULT_OK.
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

public class TncMessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Terms text from the intent; set in onCreate before initViews shows it.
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
        pageHeader.setTitle(R.string.IDS_SAPPS_HEADER_TERMS_AND_CONDITIONS);

        this.itemNameView = (TextView) findViewById(R.id.itemName);
        this.itemPriceView = (TextView) findViewById(R.id.itemPriceString);
        this.contentsView = (TextView) findViewById(R.id.contents);

        this.itemNameView.setText(this.application.purchaseItemInfo.getItemName());
        this.itemPriceView.setText(this.application.purchaseItemInfo.getItemPriceString());
        this.contentsView.setText(this.message);

        this.okButton = (Button) findViewById(R.id.softkey_ok_button_id);
        // Both buttons are relabelled, to Accept and Decline, unlike the confirm screen that
        // shares this layout.
        this.okButton.setText(R.string.IDS_SAPPS_SK_ACCEPT);

        this.cancelButton = (Button) findViewById(R.id.softkey_cancel_button_id);
        this.cancelButton.setText(R.string.IDS_SAPPS_SK_DECLINE);

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Any view id other than these three is ignored and sets no result.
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
                this.message = extra.getString("tncMsg");
                // A null or empty text counts as missing.
                if (TextUtils.isEmpty(this.message)) {
                    errorMsg = "tncMsg Not Found";
                }
            } else {
                errorMsg = "Extra Data is not found";
            }
        } else {
            errorMsg = "Intent is not found";
        }

        if (errorMsg != null) {
            Toast.makeText(TncMessageActivity.this, errorMsg, Toast.LENGTH_SHORT).
                    show();
            TncMessageActivity.this.setResult(RESULT_CANCELED);
            TncMessageActivity.this.finish();
        }

        setContentView(R.layout.psms_tncmsg_agree);
        initViews();
    }
}
