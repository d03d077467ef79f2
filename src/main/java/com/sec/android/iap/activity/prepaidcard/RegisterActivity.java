/*
 * Shows a form for registering a prepaid card. The user picks a card type, enters the value,
 * number and security code, and must accept the terms. The Register button stays disabled until
 * TermsCheckedListener enables it. Tapping it runs a RegisterPrepaidCardTask, which reads the form
 * fields straight from this activity and, on success, finishes it with RESULT_OK. Cancel,
 * navigate-up and the back key all open a confirmation dialog first, and a registration failure
 * (status 9998) keeps the form open so the user can retry.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sec.android.iap.R;
import com.sec.android.iap.adapter.SpinnerItemAdapter;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.network.response.vo.PrepaidCardTypeVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.view.PageHeader;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = RegisterActivity.class.getSimpleName();

    private PageHeader pageHeader = null;

    /**
     * The form fields, the OK button and the spinner are package-private because
     * TermsCheckedListener and RegisterPrepaidCardTask read them directly.
     */
    EditText cardValueField = null;

    EditText cardNumberField = null;

    EditText securityCodeField = null;

    Button okButton = null;

    private Button cancelButton = null;

    Spinner cardTypeSpinner = null;

    /**
     * The registration task that is running or last ran; replaced on each click of Register and
     * cancelled in onDestroy.
     */
    private RegisterPrepaidCardTask registerTask = null;

    private void initViews() {
        pageHeader = (PageHeader) findViewById(R.id.PageHeader);
        pageHeader.setTitle(R.string.IDS_SAPPS_HEADER_REGISTER_PREPAID_CARD_ABB);
        pageHeader.setOnClickListenerForBtnNavigateUp(this);

        cardTypeSpinner = (Spinner) findViewById(R.id.spinner_prepaid_card_type);
        ArrayList<PrepaidCardTypeVO> cardTypes = application.prepaidCardTypes;
        // With no card types available, an error is shown and the spinner is left without an
        // adapter.
        if ((null != cardTypes) && (cardTypes.size() > 0)) {
            ArrayAdapter<PrepaidCardTypeVO> typeAdapter = new SpinnerItemAdapter(this, R.layout.spinner_row, cardTypes);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cardTypeSpinner.setAdapter(typeAdapter);
        } else {
            showError(this, 100001);
        }

        cardValueField = (EditText) findViewById(R.id.text_card_value);
        // Adds the product currency to the existing hint, so a hint of "Card value" with currency
        // EUR becomes "Card value (EUR)".
        cardValueField.setHint(cardValueField.getHint() + " (" + application.purchaseItemInfo.getCurrencyUnit() + ")");
        cardNumberField = (EditText) findViewById(R.id.text_card_number);
        securityCodeField = (EditText) findViewById(R.id.text_security_code);
        // The terms button shares this activity's onClick and opens the URI held by the selected
        // card type.
        findViewById(R.id.button_terms).setOnClickListener(this);

        final CheckBox termsCheckBox = (CheckBox) findViewById(R.id.check_box_terms_agree);
        termsCheckBox.setOnCheckedChangeListener(new TermsCheckedListener(this, termsCheckBox));

        okButton = (Button) findViewById(R.id.softkey_ok_button_id);
        okButton.setText(R.string.IDS_SAPPS_SK3_REGISTER);
        // Starts disabled; TermsCheckedListener enables it only when all three fields are filled
        // and the box is checked.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.softkey_cancel_button_id);
        cancelButton.setOnClickListener(this);

        // One shared watcher instance is attached to all three fields, together with the terms
        // checkbox.
        FieldTextWatcher watcher = new FieldTextWatcher(this, termsCheckBox);
        cardValueField.addTextChangedListener(watcher);
        cardNumberField.addTextChangedListener(watcher);
        securityCodeField.addTextChangedListener(watcher);
    }

    private void startRegisterTask() {
        try {
            // Cancels an unfinished earlier registration so that repeated clicks never leave two
            // requests running.
            if ((registerTask != null) && (registerTask.getStatus() != AsyncTask.Status.FINISHED)) {
                registerTask.cancel(true);
            }

            registerTask = new RegisterPrepaidCardTask(this, this);
            registerTask.execute();
        } catch (RejectedExecutionException e) {
            IapLogger.error(TAG, "safeRegisterPrepaidCardTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safeRegisterPrepaidCardTask()\n" + e.toString());
        }
    }

    private void showExitDialog() {
        BaseDialog dialog = new BaseDialog(this, 1);
        dialog.show();
        dialog.setTitle(getString(R.string.IDS_SAPPS_HEADER_ATTENTION_ABB));
        dialog.setMessage(getString(R.string.IDS_SAPPS_BODY_INFORMATION_ENTERED_WILL_NOT_BE_SAVED));

        // Confirming only finishes the activity without setting a result, so the caller gets the
        // platform default, RESULT_CANCELED.
        dialog.setOkButtonListener(new ExitConfirmListener(this, dialog));
        dialog.setCancelButtonListener(new ContinueEditListener(this, dialog));
    }

    @Override
    protected void onErrorDismissed(String message, int statusCode) {
        switch (statusCode) {
            // failed registration: stay on the form so the user can retry
            case 9998:
                break;

            default:
                super.onErrorDismissed(message, statusCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.softkey_ok_button_id:
                startRegisterTask();
                break;

            case R.id.softkey_cancel_button_id:
                showExitDialog();
                break;

            // A tap on the header is handled like Cancel, so leaving always asks for confirmation
            // first.
            case R.id.commonHeader:
                showExitDialog();
                break;

            case R.id.button_terms:
                // The card type's terms URL is opened with ACTION_VIEW, so it is expected to hold a
                // viewable address.
                String termsUrl = ((PrepaidCardTypeVO) cardTypeSpinner.getSelectedItem()).getTermsUrl();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl)));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prepaid_card_register);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling on destroy keeps a late result from calling setResult or finish on a dead
        // activity.
        super.onDestroy();

        if ((registerTask != null) && (registerTask.getStatus() != AsyncTask.Status.FINISHED)) {
            registerTask.cancel(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;

            default:
                break;
        }
        // Back opens the exit dialog; every other key goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
