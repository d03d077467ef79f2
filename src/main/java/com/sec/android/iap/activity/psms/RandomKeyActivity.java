/*
 * Asks the user to type back a random key shown on screen before the SMS payment continues, and
 * returns RESULT_OK only when the typed text matches exactly. onCreate takes the key from the
 * "randomKey" extra. initViews then shows the key beside a sentence built from the product name
 * and price, keeps OK disabled and attaches KeyTextWatcher to the input. onClick checks the input
 * and hides the soft keyboard on every exit. A mismatch raises error 999, and onErrorDismissed
 * handles that code locally, so the screen stays open for another try.
 */
package com.sec.android.iap.activity.psms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapUtils;
import com.sec.android.iap.view.PageHeader;

public class RandomKeyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Expected key from the intent; compared with the typed text in onClick.
     */
    private String randomKey = null;

    private PageHeader pageHeader = null;
    private TextView randomKeyView = null;
    private TextView informSecondView = null;
    EditText keyEditText = null;
    Button okButton = null;
    private Button cancelButton = null;

    private void initViews() {
        pageHeader = (PageHeader) findViewById(R.id.PageHeader);
        pageHeader.setTitle(R.string.IDS_SAPPS_BODY_CONFIRM_PASSWORD);

        this.keyEditText = (EditText) findViewById(R.id.randomkeyEditText);
        this.randomKeyView = (TextView) findViewById(R.id.randomKey);
        this.informSecondView = (TextView) findViewById(R.id.informSecond);

        // The price is shown with no decimals, or with two when the currency unit has pennies; a price value of 12.3
        // gives "12" or "12.30".
        String priceFormat = "%.0f";

        if (DeviceInfo.currencyUnitHasPenny) {
            priceFormat = "%.2f";
        }

        String price = String.format(priceFormat, this.application.purchaseItemInfo
                .getItemPrice());

        this.randomKeyView.setText(this.randomKey);
        // The localized template receives the product name and the formatted price as its two
        // arguments, in that order.
        this.informSecondView.setText(String.format(
                getString(R.string.IDS_SAPPS_BODY_PS_APPLICATION_IS_PS_TL),
                this.application.purchaseItemInfo.getItemName(), price));

        this.okButton = (Button) findViewById(R.id.softkey_ok_button_id);
        this.cancelButton = (Button) findViewById(R.id.softkey_cancel_button_id);

        // Enabled by the text watcher once a key has been entered
        this.okButton.setEnabled(false);

        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        KeyTextWatcher keyWatcher = new KeyTextWatcher(this);
        this.keyEditText.addTextChangedListener(keyWatcher);
    }

    @Override
    protected void onErrorDismissed(final String message,
                                    final int errorCode) {
        // Error 999 is raised by a wrong key in onClick. Handling it here keeps the base class
        // away from it, so this screen stays open for a retry.
        switch (errorCode) {
            case 999:
                break;
            default:
                super.onErrorDismissed(message, errorCode);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.softkey_ok_button_id:
                // Exact, case-sensitive comparison, so an empty or partial entry counts as a
                // mismatch.
                if (this.randomKey.equals(this.keyEditText.getText().toString())) {
                    IapUtils.hideSoftKeyboard(this, keyEditText, 0);
                    this.setResult(RESULT_OK);
                    finish();
                } else {
                    showError(this, 999);
                    // Clearing the field and reopening the keyboard lets the user type the key
                    // again straight away.
                    this.keyEditText.setText("");
                    IapUtils.showSoftKeyboard(this, keyEditText);
                }
                break;
            case R.id.softkey_cancel_button_id:
                IapUtils.hideSoftKeyboard(this, keyEditText, 0);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.commonHeader:
                IapUtils.hideSoftKeyboard(this, keyEditText, 0);
                setResult(RESULT_CANCELED);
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
                this.randomKey = extra.getString("randomKey");
                // A null or empty key is treated as missing.
                if (TextUtils.isEmpty(this.randomKey)) {
                    errorMsg = "randomKey Not Found";
                }
            } else {
                errorMsg = "Extra Data is not found";
            }
        } else {
            errorMsg = "Intent is not found";
        }

        if (errorMsg != null) {
            Toast.makeText(RandomKeyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            RandomKeyActivity.this.setResult(RESULT_CANCELED);
            RandomKeyActivity.this.finish();
        }

        setContentView(R.layout.psms_randomkey_confirm);
        initViews();
    }
}
