/*
 * Shows a static help page about the card security code, with a titled header and a back button
 * that simply closes the screen.
 */
package com.sec.android.iap.activity.creditcard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.view.PageHeader;

public class SecurityCodeGuide extends BaseActivity implements View.OnClickListener {
    // View object
    private PageHeader header = null;
    private Button prevButton = null;

    /**
     * Runs when a view has been clicked.
     * 
     * @param view The view that was clicked.
     */
    public void onClick(View view) {
        // Both the header id and the back button finish the activity, returning to the screen that
        // opened it, and any other id is ignored. Only prevButton is registered as a listener in
        // this class.
        switch (view.getId()) {
        case R.id.commonHeader:
            finish();
            break;
        case R.id.prev_button:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Sets up the page header and the back button.
     * 
     * @param savedInstanceState It contains data supplied in onSaveInstanceState(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_security_code_guide);

        // The layout must contain PageHeader and prev_button, or the casts and calls below fail.
        header = (PageHeader) findViewById(R.id.PageHeader);
        header.setTitle(R.string.IDS_SAPPS_HEADER_SECURITY_CODE_HELP);

        prevButton = (Button) findViewById(R.id.prev_button);
        prevButton.setOnClickListener(this);
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
