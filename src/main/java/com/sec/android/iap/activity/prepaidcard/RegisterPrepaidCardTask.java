/*
 * Registers the prepaid card from RegisterActivity's form in the background and reports the
 * outcome on the UI thread. onPreExecute shows a progress dialog and stores it on the activity.
 * runInBackground reads the spinner and fields, sends the request and parses the balance response
 * on success. handleResult closes the dialog and either finishes the activity with RESULT_OK,
 * which makes PaymentActivity check the balance again, or shows an error dialog. That error dialog
 * carries the fixed result code and the status.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PrepaidCardTypeVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class RegisterPrepaidCardTask extends NetworkTask {
    final RegisterActivity activity;

    /**
     * A fixed result code passed with every error dialog this task shows.
     */
    private final String moduleId = "6015";

    private final String apiName = "registerPrepaidCardForIAP";

    public RegisterPrepaidCardTask(RegisterActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        IapLogger.debug(RegisterActivity.TAG, "RegisterPrepaidCardTask doInBackground()");

        try {
            // The request sends the card type's company sequence, while the terms button uses its URL.
            String type = ((PrepaidCardTypeVO) activity.cardTypeSpinner.getSelectedItem()).getCardCorpSeq();
            // Card number, security code and value are sent as typed, with no trimming or checks
            // here.
            NameIndexVO result = request(apiName, XmlRequestBuilder.buildRegisterPrepaidCardRequest(
                    activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode,
                    activity.cardNumberField.getText().toString(), activity.securityCodeField.getText().toString(),
                    activity.cardValueField.getText().toString(), type,
                    activity.application.userId, activity.application.purchaseItemInfo.getDeveloperFlag()), true);

            // A null response is mapped to 100001, the same code used for exceptions.
            if (result == null) {
                setStatusCode(100001);
                return false;
            } else if (result.index == 0) {
                // Success parses the balance response with the context; the parsed value is not
                // kept by this task.
                new ResponseVoMapper().parseBalance(result.name, context);
                return true;
            }

            // any server error is reported as a failed registration
            result.index = 9998;
            setStatusCode(result.index);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            return false;
        }
    }

    protected void handleResult(Boolean isSuccessful) {
        IapLogger.debug(RegisterActivity.TAG, "RegisterPrepaidCardTask onPostExecute()");
        // Dismissed before branching, so no result path leaves the spinner showing.
        IapUtils.dismissProgressDialog(activity.progressDialog);

        if (isSuccessful) {
            try {
                Toast.makeText(context,
                        R.string.IDS_SAPPS_BODY_PREPAID_CARD_REGISTERED_PAYMENTS_WILL_AUTOMATICALLY_BE_DEDUCTED_FROM_REGISTERED_CARD,
                        Toast.LENGTH_LONG).show();

                // RESULT_OK reaches PaymentActivity's onActivityResult, which calls checkBalance
                // again.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } catch (Exception e) {
                // If the toast or finish throws, the user sees a 100001 error instead.
                setStatusCode(100001);
                activity.showErrorDialog(context, getStatusCode(), moduleId);
            }
        } else {
            // For 9998 the dismissed error leaves the form open; for 100001, BaseActivity's
            // default handling runs.
            activity.showErrorDialog(context, getStatusCode(), moduleId);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(RegisterActivity.TAG, "RegisterPrepaidCardTask onPreExecute()");

        // Stored on the activity so that handleResult can dismiss it.
        activity.progressDialog = IapUtils.showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }
}
