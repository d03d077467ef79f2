/*
 * Reports a payment's delivery result to the server as a background network task, then moves the
 * owning PaymentActivity on or ends it. onPreExecute stores a progress dialog in
 * activity.progressDialog. runInBackground builds the request from the activity's sequence
 * counter, country code and purchaseInfo.paymentId, and its boolean result is passed to
 * handleResult. On success the dialog is left showing and control passes to
 * activity.requestConfirmSms(). On failure the dialog is dismissed and the activity finishes with
 * the recorded status code.
 */
package com.sec.android.iap.activity.psms;

import android.content.Context;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class DeliveryResultTask extends NetworkTask {
    
    private final String apiName;
    
    final PaymentActivity activity;
    
    public DeliveryResultTask(PaymentActivity paymentActivity, Context context) {
        
        super(context, null);
        activity = paymentActivity;
        
        apiName = "MODeliveryResult ";
    }
    
    @Override
    protected void onPreExecute() {
        
        super.onPreExecute();
        
        IapLogger.debug(PaymentActivity.TAG, "MODeliveryResultTask onPreExecute() ");
        
        // The dialog is kept on the activity rather than in this task, so handleResult's failure
        // path, or whatever the activity does next, can dismiss it.
        activity.progressDialog = IapUtils.showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }
    
    @Override
    protected Boolean runInBackground(String... params) {
        
        boolean success = false;

        try {
            // activity.purchaseInfo must already be loaded here, because its paymentId is read
            // when the request is built.
            String xmlRequest = XmlRequestBuilder.buildDeliveryResultRequest(activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode, activity.purchaseInfo.paymentId, 1, activity.application.purchaseItemInfo.getDeveloperFlag());
            
            NameIndexVO response = request(apiName, xmlRequest, true);            
            
            // A null response and any exception below both end as status 100001. A non-zero index
            // from the server becomes the status code as it is, e.g. index 5 gives status 5.
            if (response == null) {
                success = false;
                setStatusCode(100001);
            } else if (response.index == 0) {
                // Success
                success = true;
            } else {
                success = false;
                setStatusCode(response.index);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            setStatusCode(100001);
        }
        
        return success;
    }
    
    @Override
    protected void onPostExecute(Object success) { handleResult((Boolean) success); }

    protected void handleResult(Boolean success) {
        
        IapLogger.debug(PaymentActivity.TAG, "MODeliveryResultTask onPostExecute() " + success);
        if (success) {
            activity.requestConfirmSms();
        } else {
            IapUtils.dismissProgressDialog(activity.progressDialog);
            activity.finishWithResult(context, getStatusCode(), null);
        }
    }
}
