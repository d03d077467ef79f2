/*
 * Buys the current item for PaymentActivity using the security code the user entered.
 * runInBackground sends an easybuy request built from purchaseItemInfo, the country code, activity.purchaseId
 * and activity.securityCode, and on index 0 parses the reply into a PaymentVO. handleResult then
 * fills in that payment and finishes the activity with it. Unlike the other tasks here,
 * onPreExecute shows no dialog: handleResult dismisses an activity.progressDialog that was opened
 * elsewhere.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

/**
 * This class is for purchasing with an in-app item
 */
class EasyPurchaseItemTask extends NetworkTask {

    final PaymentActivity activity;
    private final String apiName = "easybuyPurchaseItem";
    private CommonVO commonVO = null;
    /**
     * Set only on success. A null here on the success path makes the setters throw, and
     * handleResult reports that as status 100001.
     */
    private PaymentVO paymentVO = null;

    public EasyPurchaseItemTask(PaymentActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
        commonVO = null;
        paymentVO = null;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        NameIndexVO ni = null;
        try {
            int transactionId = activity.application.purchaseItemInfo.nextSequence();
            String countryCode = activity.application.countryCode;
            String itemId = activity.application.purchaseItemInfo.getItemId();
            String itemGroupId = activity.application.purchaseItemInfo.getItemGroupId();
            String purchaseId = activity.purchaseId;
            String securityCode = activity.securityCode;
            String userId = activity.application.userId;
            String request = XmlRequestBuilder.buildEasybuyPurchaseRequest(transactionId, countryCode,
                    itemId, itemGroupId, purchaseId, securityCode, userId,
                    activity.application.purchaseItemInfo.getDeveloperFlag());

            ni = request(apiName, request, true);

            // No response maps to status 100001. A nonzero index is kept as the status code so
            // that handleResult can single out 9219.
            if (ni == null) {
                setStatusCode(100001);
                return false;
            } else if (ni.index == 0) {
                commonVO = new ResponseVoMapper().parseCheckPayment(ni.name);
                paymentVO = commonVO.getPayment();
                return true;
            } else {
                setStatusCode(ni.index);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            return false;
        }
    }

    protected void handleResult(Boolean result) {
        IapLogger.debug(PaymentActivity.TAG, "EasyPurchaseItemTask onPostExecute() "
                + result);
        if (result) {
            try {
                IapUtils.dismissProgressDialog(activity.progressDialog);

                String purchaseId = activity.purchaseId;
                String verifyUrl = activity.verifyUrl;

                paymentVO.setPurchaseId(purchaseId);
                paymentVO.setVerifyUrl(verifyUrl);

                // runInBackground sets no code on success, so the status passed here is whatever
                // the task already held.
                activity.finishWithResult(this.context, this.getStatusCode(), paymentVO);
            } catch (Exception e) {
                IapUtils.dismissProgressDialog(activity.progressDialog);
                setStatusCode(100001);
                activity.finishWithResult(this.context, this.getStatusCode(),
                        null);
            }
        } else {
            // Status 9219 does not end the activity: it hands over to safeCheckPurchaseItem and
            // leaves the progress dialog open. Every other failure dismisses the dialog and
            // finishes with no payment.
            if (this.getStatusCode() == 9219) {
                activity.safeCheckPurchaseItem(PaymentActivity.TAG);
            } else {
                IapUtils.dismissProgressDialog(activity.progressDialog);
                activity.finishWithResult(this.context, this.getStatusCode(),
                        null);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentActivity.TAG, "EasyPurchaseItemTask onPreExecute() ");
        // This fresh CommonVO is replaced by parseCheckPayment on success.
        commonVO = new CommonVO();
    }
}
