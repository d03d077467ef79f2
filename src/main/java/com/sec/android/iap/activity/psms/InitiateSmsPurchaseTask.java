/*
 * Starts an SMS-billed purchase on the server in the background, parses the billing reply and
 * sends the owning PaymentActivity to its next screen. runInBackground builds the request from the
 * activity's item, group, purchase and user identifiers. On a zero index it parses the response
 * body into commonVo and billingVo. handleResult dismisses activity.progressDialog, loads
 * billingVo into a new PsmsInfo stored as activity.purchaseInfo, and picks the next step from
 * which optional fields are present. Every failure path sets a status code and finishes the
 * activity through finishWithResult.
 */
package com.sec.android.iap.activity.psms;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PSMSBillingVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class InitiateSmsPurchaseTask extends NetworkTask {
	
    private final String apiName;
    /**
     * Both value objects are filled only on a successful response. handleResult reads billingVo
     * only when runInBackground returned true.
     */
    private CommonVO commonVo;
    private PSMSBillingVO billingVo;
    
    final PaymentActivity activity;
    
    public InitiateSmsPurchaseTask(PaymentActivity paymentActivity, Context context) {
        
        super(context, null);
        activity = paymentActivity;
        
        apiName = "initiateSMSPurchaseNSItem";
        commonVo = null;
        billingVo = null;
    }
    
    @Override
    protected void onPreExecute() {
        
        super.onPreExecute();
        
        IapLogger.debug(PaymentActivity.TAG, "InitiateSMSPurchaseNSItemTask onPreExecute() ");
        
        commonVo = new CommonVO();
    }
    
    @Override
    protected Boolean runInBackground(String... params) {
        
        boolean success = false;

        try {
            String xmlRequest = XmlRequestBuilder.buildSmsPurchaseRequest(activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode, activity.application.purchaseItemInfo.getItemId(), activity.application.purchaseItemInfo.getItemGroupId(), activity.purchaseId, activity.application.userId, activity.application.purchaseItemInfo.getDeveloperFlag());
            
            // The response body is parsed inside this try, so a malformed body becomes status
            // 100001 instead of escaping the background thread.
            NameIndexVO response = request(apiName, xmlRequest, true);            
            
            if (response == null) {
                success = false;
                setStatusCode(100001);
            } else if (response.index == 0) {
                
                // Success
                commonVo = new ResponseVoMapper().parsePsmsBilling(response.name);
                billingVo = commonVo.getSmsBilling();
                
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
        
        IapLogger.debug(PaymentActivity.TAG, "InitiateSMSPurchaseNSItemTask onPostExecute() " + success);
        
        // The dialog is dismissed before branching, so each next step below starts with no dialog
        // left from this task.
        IapUtils.dismissProgressDialog(activity.progressDialog);
        
        if (success) {
            try {
                final String str = billingVo.describe();
                IapLogger.debugIfEnabled(PaymentActivity.TAG, str);
                
                // The new PsmsInfo replaces any earlier one, so later steps such as the
                // delivery-result task read this purchase's paymentId.
                activity.purchaseInfo = new PsmsInfo(activity);
                if (activity.purchaseInfo.load(billingVo)) {
                    // The order of checks matters. A random key wins over terms, and terms win
                    // over a plain confirm message, so a reply carrying both a key and terms opens
                    // only the random-key screen here.
                    if (activity.purchaseInfo.hasRandomKey()) {
                        activity.startRandomKeyActivity();
                    } else if (activity.purchaseInfo.hasTncMessage()) {
                        // Only this branch changes state, setting AGREE_TNC before the terms
                        // screen opens. The random-key and confirm branches leave it as it was.
                        activity.state = PaymentStep.AGREE_TNC;
                        activity.startTncActivity();
                    } else if (!activity.purchaseInfo.hasRandomKey() && !activity.purchaseInfo.hasTncMessage() && activity.purchaseInfo.hasConfirmMessage()) {
                        // Reaching this branch already means there is no key and no terms, so the
                        // confirm message alone decides it.
                        activity.onInitiateSuccess();
                    } else {
                        IapLogger.error(PaymentActivity.TAG, "RandomKey, TncMsg, ConfirmMsg is Empty!");
                        setStatusCode(100001);
                        activity.finishWithResult(context, getStatusCode(), null);
                    }
                } else {
                    IapLogger.debug(PaymentActivity.TAG, "PSMS cannot initialized");
                    IapUtils.dismissProgressDialog(activity.progressDialog);
                    setStatusCode(100001);
                    activity.finishWithResult(context, getStatusCode(), null);
                }
            } catch (Exception e) {
                // Any exception while describing or loading the billing data, such as a null
                // billingVo, ends the activity with 100001.
                setStatusCode(100001);
                activity.finishWithResult(context, getStatusCode(), null);
            }
        } else {
            // The status code here is the one set by runInBackground.
            activity.finishWithResult(context, getStatusCode(), null);
        }
    }
}
