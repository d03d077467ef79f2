/*
 * Network task that asks the server whether the SMS purchase is confirmed. Depending on the reply,
 * it finishes PaymentActivity with a payment result or an error, or starts a new confirm request.
 * runInBackground builds the request XML from the order and payment ids, sends it through
 * requestWithRetry and parses a successful reply into commonVO and paymentVO. handleResult runs
 * through onPostExecute and chooses between success, final failure and another round via
 * activity.requestConfirmSms, counting down purchaseInfo.maxRetries.
 */
package com.sec.android.iap.activity.psms;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class ConfirmPurchaseTask extends NetworkTask {

    final PaymentActivity activity;
    private final String requestName;
    /**
     * Reset to a new CommonVO in onPreExecute, then replaced by the parsed reply on success.
     */
    private CommonVO commonVO;
    private PaymentVO paymentVO;

    public ConfirmPurchaseTask(final PaymentActivity activity, final Context context) {
        super(context, null);
        this.activity = activity;
        this.requestName = "confirmSMSPurchaseNSItem";
        this.commonVO = null;
        this.paymentVO = null;
    }

    @Override
    protected Boolean runInBackground(String... args) {
        try {
            // Marks the request as the last attempt once no retries remain
            String lastReqYn = "N";

            if (this.activity.purchaseInfo.maxRetries <= 0) {
                lastReqYn = "Y";
            }

            String requestXml = XmlRequestBuilder.buildConfirmSmsPurchaseRequest(
                    this.activity.application.purchaseItemInfo.nextSequence(), this.activity.application.countryCode,
                    this.activity.purchaseInfo.orderId, this.activity.purchaseInfo.paymentId,
                    lastReqYn, this.activity.application.purchaseItemInfo.getDeveloperFlag());

            // The last argument scales purchaseInfo.responseTime by 1000, so 5 becomes 5000. A null
            // result is reported as failure with status 100001.
            NameIndexVO nameIndexVO = requestWithRetry(this.requestName, requestXml, true, 3,
                    this.activity.purchaseInfo.responseTime * 1000);

            if (nameIndexVO == null) {
                setStatusCode(100001);
                return false;
            }

            int index = nameIndexVO.index;
            String responseXml = nameIndexVO.name;

            // Index 0 marks success, and name holds the reply XML. Any other index becomes the
            // status code that handleResult passes on to finishWithResult.
            if (index == 0) {
                ResponseVoMapper mapper = new ResponseVoMapper();
                this.commonVO = mapper.parseVerifyPayment(responseXml);
                this.paymentVO = this.commonVO.getPayment();

                return true;
            }

            setStatusCode(index);

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was thrown above, since every other path returns inside
        // the try; it is reported as status 100001.
        setStatusCode(100001);
        return false;
    }


    protected void handleResult(Boolean result) {
        IapLogger.debug(PaymentActivity.TAG, "ConfirmSMSPurchaseNSItemTask onPostExecute() "
                + result.booleanValue());

        if (result.booleanValue()) {
            try {

                String info = this.paymentVO.describe();

                IapLogger.debugIfEnabled(PaymentActivity.TAG, info);

                String paymentState = this.paymentVO.getPaymentStatusCd();

                // A payment status of "1" ends the flow with success. Before the result is handed to
                // finishWithResult, its purchaseId and verifyUrl are set to the activity's.
                if ((paymentState != null) && ("1".equals(paymentState))) {
                    IapUtils.dismissProgressDialog(this.activity.progressDialog);

                    this.paymentVO.setPurchaseId(this.activity.purchaseId);
                    this.paymentVO.setVerifyUrl(this.activity.verifyUrl);

                    this.activity.finishWithResult(this.context, getStatusCode(), this.paymentVO);
                } else if (this.activity.purchaseInfo.maxRetries <= 0) {
                    IapUtils.dismissProgressDialog(this.activity.progressDialog);

                    setStatusCode(100001);

                    this.activity.finishWithResult(this.context, getStatusCode(),
                            null);
                } else {
                    this.activity.purchaseInfo.maxRetries -= 1;
                    this.activity.requestConfirmSms();
                }

            } catch (Exception e) {
                // Missing payment data, or any other exception while the reply is read, ends the
                // flow with status 100001.
                IapUtils.dismissProgressDialog(this.activity.progressDialog);

                setStatusCode(100001);

                this.activity.finishWithResult(this.context, getStatusCode(),
                        null);
            }
        } else {
            // A background failure keeps the status code set in runInBackground.
            IapUtils.dismissProgressDialog(this.activity.progressDialog);
            this.activity.finishWithResult(this.context, getStatusCode(), null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The base class delivers an Object, which is cast back to the Boolean that
        // runInBackground returned.
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentActivity.TAG, "ConfirmSMSPurchaseNSItemTask onPreExecute() ");
        this.commonVO = new CommonVO();
    }

}
