/*
 * Registers or updates a credit card on the server for ModifyActivity. onPreExecute shows a
 * progress dialog and stores it in activity.progressDialog, which handleResult later dismisses on
 * the main thread. In between, runInBackground reads activity.formData and application data,
 * builds an XML request with XmlRequestBuilder and sends it through NetworkTask.request. A zero
 * response index counts as success and finishes the activity with RESULT_OK; every other outcome
 * leaves it open behind an error dialog.
 */
package com.sec.android.iap.activity.creditcard;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

/**
 * This task requests to register a card
 */
class RegisterCardTask extends NetworkTask {

    final ModifyActivity activity;
    /**
     * Second code passed to showErrorDialog, alongside the status code, in every failure path.
     */
    private final String moduleId = "6014";
    private final String apiName = "creditCardRegisterForIAP";

    public RegisterCardTask(ModifyActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        NameIndexVO ni = null;
        try {
            String cardNumber = activity.formData.cardNumber;
            // The form holds a two-digit year, so "27" becomes "2027". A null year makes concat
            // throw, and the catch turns that into status 100001.
            String expiryYear = "20".concat(activity.formData.expiryYear);
            String expiryMonth = activity.formData.expiryMonth;
            String securityCode = "000";
            if (!activity.isStateRequired()) {
                securityCode = activity.formData.securityCode;
            }
            String userId = activity.application.userId;
            String firstName = activity.formData.firstName;
            String lastName = activity.formData.lastName;
            String address = activity.formData.address;
            String city = activity.formData.city;
            String postalCode = activity.formData.postCode;
            String state = activity.formData.state;
            int transactionId = activity.application.purchaseItemInfo.nextSequence();

            String countryCode = activity.application.countryCode;
            String request = XmlRequestBuilder.buildCreditCardRegisterRequest(transactionId,
                    countryCode, activity.formData.cardType, cardNumber, expiryYear, expiryMonth, securityCode,
                    userId, firstName, lastName, address, city, postalCode,
                    state, activity.application.purchaseItemInfo.getDeveloperFlag());
            ni = request(apiName, request, true);

            // A null response maps to status 100001, and index 0 is the only success case.
            if (ni == null) {
                setStatusCode(100001);
                return false;
            } else if (ni.index == 0) {
                return true;
            }
            ni.index = 9999;
            setStatusCode(ni.index);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            return false;
        }
    }

    protected void handleResult(Boolean result) {
        IapLogger.debug(ModifyActivity.TAG, "RegCreditCardTask onPostExecute() " + result);
        IapUtils.dismissProgressDialog(activity.progressDialog);
        if (result) {
            int successStringId = R.string.IDS_SAPPS_POP_CREDIT_CARD_REGISTERED;
            try {
                // Editing an already registered card swaps the confirmation text from the
                // registered message to the updated message.
                if (activity.isEditingRegisteredCard()) {
                    successStringId = R.string.IDS_SAPPS_POP_YOUR_CREDIT_CARD_INFORMATION_HAS_BEEN_SUCCESSFULLY_UPDATED;
                }
                String successMsg = activity.getString(successStringId);
                Toast.makeText(this.context, successMsg, Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } catch (Exception e) {
                // If building the toast or finishing throws, the success is reported instead as
                // status 100001 through the error dialog.
                setStatusCode(100001);
                activity.showErrorDialog(this.context, this.getStatusCode(), moduleId);
            }
        } else {
            activity.showErrorDialog(this.context, this.getStatusCode(), moduleId);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(ModifyActivity.TAG, "RegCreditCardTask onPreExecute() ");
        // The dialog created here is the one handleResult dismisses, so both must keep using the
        // same activity field.
        activity.progressDialog = IapUtils
                .showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }

}
