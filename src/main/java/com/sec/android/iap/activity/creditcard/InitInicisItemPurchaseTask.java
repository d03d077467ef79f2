/*
 * Runs a background network request that initialises an item purchase for the Korean card payment
 * screen and stores the parsed reply on the owning PaymentForKoreaActivity as initVO.
 * runInBackground reads the purchase item info, country code and purchaseId from that activity.
 * handleResult, reached through onPostExecute, then either loads the payment form or finishes the
 * activity with the status code. It relies on initVO having been set by the background step.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class InitInicisItemPurchaseTask extends NetworkTask {
    private final String apiName = "initInicisItemPurchase";

    final PaymentForKoreaActivity paymentActivity;

    public InitInicisItemPurchaseTask(PaymentForKoreaActivity paymentForKoreaActivity, Context context) {
        super(context, null);
        paymentActivity = paymentForKoreaActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentForKoreaActivity.TAG, "InitInicisItemPurchaseTask onPreExecute()");
    }

    @Override
    protected Boolean runInBackground(String... params) {
        IapLogger.debug(PaymentForKoreaActivity.TAG, "InitInicisItemPurchaseTask doInBackground()");

        Boolean bResult = false;

        try {
            // Builds the XML body from the activity's item, group, purchaseId and developer flag
            // and sends it; the reply carries its text in name and a result code in index.
            NameIndexVO nameVo = request(apiName,
                    XmlRequestBuilder.buildInicisItemPurchaseRequest(paymentActivity.application.purchaseItemInfo.nextSequence(),
                            paymentActivity.application.countryCode, paymentActivity.application.purchaseItemInfo.getItemId(),
                            paymentActivity.application.purchaseItemInfo.getItemGroupId(), paymentActivity.purchaseId,
                            paymentActivity.application.purchaseItemInfo.getDeveloperFlag()), true);

            // A null reply and any thrown exception both map to status 100001, so the activity
            // sees the same code for either.
            if (nameVo == null) {
                setStatusCode(100001);
                bResult = false;
            } else {
                // Index 0 is the only success case; any other index becomes the status code
                // reported when the activity finishes.
                if (nameVo.index == 0) {
                    CommonVO vo = new ResponseVoMapper().parseInitInicisItemPurchase(nameVo.name);
                    // initVO is written here on the background thread and read in handleResult
                    // after the task completes, where its order id is logged.
                    paymentActivity.initVO = vo.getInitInicisItemPurchase();
                    bResult = true;
                } else {
                    setStatusCode(nameVo.index);
                    bResult = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            setStatusCode(100001);
            bResult = false;
        }
        return bResult;
    }

    protected void handleResult(Boolean result) {
        IapLogger.debug(PaymentForKoreaActivity.TAG, "InitInicisItemPurchaseTask onPostExecute()");
        // The progress dialog is dismissed before branching, so it closes on both success and
        // failure.
        IapUtils.dismissProgressDialog(paymentActivity.progressDialog);
        if (result) {
            try {
                paymentActivity.loadPaymentForm();
                IapLogger.debugIfEnabled(PaymentForKoreaActivity.TAG, paymentActivity.initVO.getOrderId());
            } catch (Exception e) {
                // If loading the form throws, the activity finishes with status 100001 and no
                // result object.
                setStatusCode(100001);
                paymentActivity.finishWithResult(context, getStatusCode(), null);
            }
        } else {
            paymentActivity.finishWithResult(context, getStatusCode(), null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The Boolean from runInBackground arrives as an Object, so it is cast back before
        // handling.
        handleResult((Boolean) result);
    }

}
