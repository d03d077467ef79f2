/*
 * Settles a purchase once the payment page reports success. runInBackground sends the order id and
 * payment id from activity.initVO together with activity.tid, the transaction id
 * InicisWebViewClient stored from the callback, and on index 0 takes the PaymentVO out of the
 * parsed reply. handleResult always dismisses the progress dialog first. It then finishes
 * PaymentForKoreaActivity with that payment, hands over to safeCheckPurchaseItem on status 9219,
 * or finishes with no payment.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.Context;

import com.sec.android.iap.R;
import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

/**
 * This class completes an item purchase paid through Inicis
 */
class CompleteInicisItemPurchaseTask extends NetworkTask {

    final PaymentForKoreaActivity activity;
    private final String apiName = "completeInicisItemPurchase";
    /**
     * Filled only when the server returns index 0, and read by handleResult.
     */
    private PaymentVO paymentVO = null;

    public CompleteInicisItemPurchaseTask(PaymentForKoreaActivity activity, Context context) {
        super(context, null);
        this.activity = activity;
        paymentVO = null;
    }

    @Override
    protected Boolean runInBackground(String... params) {
        NameIndexVO ni = null;

        IapLogger.debug(PaymentForKoreaActivity.TAG,
                "CompleteInicisItemPurchaseTask doInBackground()");

        try {
            int transactionId = activity.application.purchaseItemInfo.nextSequence();
            String countryCode = activity.application.countryCode;
            // A null initVO throws here and the catch turns it into status 100001, so initVO must
            // be set before this task starts.
            String orderId = activity.initVO.getOrderId();
            String paymentId = activity.initVO.getPaymentId();
            String tid = activity.tid;
            String lastReqYn = "Y";

            String request = XmlRequestBuilder.buildCompleteInicisPurchaseRequest(
                    transactionId, countryCode, orderId, paymentId, tid, lastReqYn,
                    activity.application.purchaseItemInfo.getDeveloperFlag());

            ni = request(apiName, request, true);
            // A null response maps to status 100001, and a nonzero index becomes the status code.
            if (ni == null) {
                setStatusCode(100001);
                return false;
            } else if (ni.index == 0) {
                ResponseVoMapper resMapper = new ResponseVoMapper();
                CommonVO commonVO = resMapper.parseCancelPayment(ni.name);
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
        IapLogger.debug(PaymentForKoreaActivity.TAG,
                "CompleteInicisItemPurchaseTask onPostExecute() " + result);
        IapUtils.dismissProgressDialog(activity.progressDialog);

        if (result) {
            try {
                String purchaseId = activity.purchaseId;
                String verifyUrl = activity.verifyUrl;

                // A null payment from the parser makes these setters throw, which the catch
                // reports as status 100001 with no payment.
                paymentVO.setPurchaseId(purchaseId);
                paymentVO.setVerifyUrl(verifyUrl);

                activity.finishWithResult(this.context, this.getStatusCode(), paymentVO);
            } catch (Exception e) {
                setStatusCode(100001);
                activity.finishWithResult(this.context, this.getStatusCode(),
                        null);
            }
        } else {
            // Here the dialog is already dismissed before the 9219 follow-up, unlike
            // EasyPurchaseItemTask, which keeps it open.
            if (this.getStatusCode() == 9219) {
                activity.safeCheckPurchaseItem(PaymentForKoreaActivity.TAG);
            } else {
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
        IapLogger.debug(PaymentForKoreaActivity.TAG,
                "CompleteInicisItemPurchaseTask onPreExecute()");
        // This dialog shares activity.progressDialog with the one InicisWebViewClient opens on
        // each page load, and handleResult dismisses whichever the field holds at that moment.
        activity.progressDialog = IapUtils.showProgressDialog(context,
                R.string.IDS_SAPPS_BODY_WAITING_ING);
    }
}
