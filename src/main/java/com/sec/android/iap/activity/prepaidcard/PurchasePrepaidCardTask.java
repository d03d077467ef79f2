/*
 * Sends the prepaid-card purchase request off the UI thread and turns the response into a
 * PaymentVO, or into a status code. The request is built from the application's purchaseItemInfo, country
 * code and user id plus the activity's purchaseId. On the UI thread, handleResult dismisses the
 * activity's progress dialog and finishes the activity through finishWithResult. Status 9219 is
 * the one exception: it starts a fresh purchase-item check instead of finishing.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class PurchasePrepaidCardTask extends NetworkTask {
    final PaymentActivity activity;

    private final String apiName = "purchasePrepaidCard";

    /**
     * Filled only when the response index is 0, and read later in handleResult on the UI thread.
     */
    private PaymentVO payment = null;

    public PurchasePrepaidCardTask(PaymentActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        IapLogger.debug(PaymentActivity.TAG, "PurchasePrepaidCardTask doInBackground()");

        try {
            NameIndexVO result = request(apiName, XmlRequestBuilder.buildPrepaidCardPurchaseRequest(
                    activity.application.purchaseItemInfo.nextSequence(), activity.application.countryCode,
                    activity.application.purchaseItemInfo.getItemId(), activity.application.purchaseItemInfo.getItemGroupId(),
                    activity.application.purchaseItemInfo.getPaymentTypeId(), activity.purchaseId,
                    activity.application.userId, activity.application.purchaseItemInfo.getDeveloperFlag()), true);

            // A null response is mapped to status 100001, the same code used for exceptions.
            if (result == null) {
                setStatusCode(100001);
                return false;
            } else if (result.index == 0) {
                payment = new ResponseVoMapper().parseGetPayment(result.name).getPayment();
                return true;
            } else {
                // Any other index is passed on unchanged as the status code that handleResult
                // branches on.
                setStatusCode(result.index);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            return false;
        }
    }

    protected void handleResult(Boolean isSuccessful) {
        IapLogger.debug(PaymentActivity.TAG, "PurchasePrepaidCardTask onPostExecute() " + isSuccessful);
        if (isSuccessful) {
            try {
                // The progress dialog is dismissed on both the success path and the catch path.
                IapUtils.dismissProgressDialog(activity.progressDialog);

                // The return URL is set to the purchase id and the verify URL to the product name
                // before the payment is handed back.
                payment.setPurchaseId(activity.purchaseId);
                payment.setVerifyUrl(activity.verifyUrl);
                activity.finishWithResult(context, getStatusCode(), payment);
            } catch (Exception e) {
                IapUtils.dismissProgressDialog(activity.progressDialog);
                setStatusCode(100001);
                activity.finishWithResult(context, getStatusCode(), null);
            }
        } else if (getStatusCode() == 9219) {
            // server asks to check the purchase item again
            activity.safeCheckPurchaseItem(PaymentActivity.TAG);
        } else {
            IapUtils.dismissProgressDialog(activity.progressDialog);
            activity.finishWithResult(context, getStatusCode(), null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The background result is always a Boolean from runInBackground, so this cast does not
        // fail.
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentActivity.TAG, "PurchasePrepaidCardTask onPreExecute()");
    }
}
