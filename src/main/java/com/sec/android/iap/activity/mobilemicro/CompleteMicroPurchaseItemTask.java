/*
 * Runs a background network request that completes a micro payment once the payment page has
 * returned. It sends the order and payment ids from the earlier init reply plus the tid held on
 * PaymentActivity. On success the parsed payment is tagged with the activity's purchaseId and
 * verifyUrl and handed back through finishWithResult. On failure the activity finishes with the
 * status code, except status 9219, which hands off to safeCheckPurchaseItem instead.
 * initMicroPurchaseVO and tid must be set on the activity before this task runs.
 */
package com.sec.android.iap.activity.mobilemicro;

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

class CompleteMicroPurchaseItemTask extends NetworkTask {
    private final String taskName = "completeMicroPurchaseItem";
    final PaymentActivity paymentActivity;
    /**
     * Payment parsed from a successful reply; stays null on failure and is only read when the
     * result is true.
     */
    private PaymentVO payment = null;

    public CompleteMicroPurchaseItemTask(PaymentActivity paymentActivity, Context context) {
        super(context, null);
        this.paymentActivity = paymentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentActivity.TAG, "CompleteMicroPurchaseItemTask onPreExecute()");
        // The dialog is stored on the activity so whichever step ends the flow can dismiss it.
        paymentActivity.progressDialog = IapUtils.showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }

    @Override
    protected Boolean runInBackground(String... param) {
        IapLogger.debug(PaymentActivity.TAG, "CompleteMicroPurchaseItemTask doInBackground()");

        Boolean bResult = false;

        try {
            // tid is either the value returned by the payment page or a fixed marker set by
            // PurchaseAppsItemMicroTask for developer-flagged or zero-amount purchases.
            NameIndexVO nameVo = request(
                    taskName,
                    XmlRequestBuilder.buildCompleteMicroPurchaseRequest(paymentActivity.application.purchaseItemInfo.nextSequence(),
                            paymentActivity.application.countryCode, paymentActivity.initMicroPurchaseVO.getOrderId(),
                            paymentActivity.initMicroPurchaseVO.getPaymentId(), paymentActivity.tid,
                            paymentActivity.application.userId, paymentActivity.application.purchaseItemInfo.getDeveloperFlag()), true);

            if (nameVo == null) {
                setStatusCode(100001);
                bResult = false;
            } else {
                if (nameVo.index == 0) {
                    // The reply is parsed with the payment query mapper, and its payment object
                    // becomes this task's result.
                    CommonVO commonVo = new ResponseVoMapper().parseQueryPayment(nameVo.name);
                    payment = commonVo.getPayment();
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
        IapLogger.debug(PaymentActivity.TAG, "CompleteMicroPurchaseItemTask onPostExecute() " + result);
        if (result.booleanValue()) {
            try {
                IapUtils.dismissProgressDialog(paymentActivity.progressDialog);
                // purchaseId and verifyUrl come from the activity, not from the reply, and are
                // attached before the payment is handed back.
                this.payment.setPurchaseId(paymentActivity.purchaseId);
                this.payment.setVerifyUrl(paymentActivity.verifyUrl);
                paymentActivity.finishWithResult(context, getStatusCode(), this.payment);
            } catch (Exception e) {
                IapUtils.dismissProgressDialog(paymentActivity.progressDialog);
                setStatusCode(100001);
                paymentActivity.finishWithResult(context, getStatusCode(), null);
            }
        } else {
            // For status 9219 the progress dialog is left open and the activity checks the
            // purchase instead of finishing with an error.
            if (getStatusCode() == 9219) {
                paymentActivity.safeCheckPurchaseItem(PaymentActivity.TAG);
            } else {
                IapUtils.dismissProgressDialog(paymentActivity.progressDialog);
                paymentActivity.finishWithResult(context, getStatusCode(), null);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
