/*
 * Runs a background network request that initialises a micro payment for the current item, then
 * decides how it is paid. runInBackground sends the item, purchaseId and user id and stores the
 * parsed init reply on PaymentActivity.initMicroPurchaseVO. handleResult skips the payment page
 * for developer-flagged and zero-amount items, completing them with a fixed tid, and otherwise
 * opens the payment page. Failures finish the activity with the status code.
 */
package com.sec.android.iap.activity.mobilemicro;

import android.content.Context;

import com.sec.android.iap.network.NetworkTask;
import com.sec.android.iap.network.message.XmlRequestBuilder;
import com.sec.android.iap.network.response.ResponseVoMapper;
import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.network.response.vo.NameIndexVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

class PurchaseAppsItemMicroTask extends NetworkTask {
    private final String taskName = "purchaseAppsItemMicro";

    final PaymentActivity paymentActivity;

    public PurchaseAppsItemMicroTask(PaymentActivity paymentActivity, Context context) {
        super(context, null);
        this.paymentActivity = paymentActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IapLogger.debug(PaymentActivity.TAG, "PurchaseAppsItemMicroTask onPreExecute()");
    }

    @Override
    protected Boolean runInBackground(String... param) {
        IapLogger.debug(PaymentActivity.TAG, "PurchaseAppsItemMicroTask doInBackground()");

        Boolean bResult = false;

        try {

            // Sequence, country code and developer flag come from the shared application purchase
            // info; the developer flag is checked again after the reply.
            String request = XmlRequestBuilder.buildMicroPurchaseRequest(paymentActivity.application.purchaseItemInfo.nextSequence(),
                    paymentActivity.application.countryCode, paymentActivity.application.purchaseItemInfo.getItemId(),
                    paymentActivity.application.purchaseItemInfo.getItemGroupId(), paymentActivity.purchaseId,
                    paymentActivity.application.userId, paymentActivity.application.purchaseItemInfo.getDeveloperFlag());

            NameIndexVO nameVo = request(taskName, request, true);

            // A null reply and any exception both become status 100001.
            if (nameVo == null) {
                setStatusCode(100001);
                bResult = false;
            } else {
                // Index 0 is success; any other value is kept as the status code.
                if (nameVo.index == 0) {
                    CommonVO commonVo = new ResponseVoMapper().parseInitMicroPurchase(nameVo.name);
                    paymentActivity.initMicroPurchaseVO = commonVo.getInitMicroPurchase();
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
        IapLogger.debug(PaymentActivity.TAG, "PurchaseAppsItemMicroTask onPostExecute()");
        // Dismissed on every outcome; the completion task shows its own dialog.
        IapUtils.dismissProgressDialog(paymentActivity.progressDialog);
        if (result.booleanValue()) {
            try {
                // Any non-zero developer flag completes with tid devmode without showing the
                // payment page.
                if (paymentActivity.application.purchaseItemInfo.getDeveloperFlag() != 0) {
                    paymentActivity.tid = "devmode";
                    paymentActivity.completeMicroPurchase();
                } else {
                    // The amount is compared as text, so only the exact strings "0" and "0.0" take
                    // the free path with tid freemode; any other amount text opens the payment
                    // page.
                    if ("0".equals(paymentActivity.initMicroPurchaseVO.getAmount())
                            || "0.0".equals(paymentActivity.initMicroPurchaseVO.getAmount())) {
                        paymentActivity.tid = "freemode";
                        paymentActivity.completeMicroPurchase();
                    } else {
                        paymentActivity.startInicisPayment();
                    }
                }
                // Debug info is logged only after the chosen branch has been started.
                IapLogger.debugIfEnabled(PaymentActivity.TAG, paymentActivity.initMicroPurchaseVO.getDebugInfo());
            } catch (Exception e) {
                // Exceptions from starting the payment or the completion finish the activity with
                // status 100001.
                setStatusCode(100001);
                paymentActivity.finishWithResult(context, getStatusCode(), null);
            }
        } else {
            paymentActivity.finishWithResult(context, getStatusCode(), null);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }
}
