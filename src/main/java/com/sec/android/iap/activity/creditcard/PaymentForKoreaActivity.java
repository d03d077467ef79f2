/*
 * Hosts a card payment form in a WebView. When the base activity reports it is initialized, an
 * InitInicisItemPurchaseTask is started, and loadPaymentForm later posts the order details from
 * initVO and the current item in purchaseItemInfo to the payment page as an EUC-KR form body. InicisWebViewClient
 * watches the page's navigation, stores the returned transaction id in tid and calls
 * startCompleteTask. That starts a CompleteInicisItemPurchaseTask, which reads initVO and tid to
 * settle the purchase. Both tasks are kept in fields so that a rerun or onDestroy can cancel one
 * that has not finished.
 */
package com.sec.android.iap.activity.creditcard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.network.response.vo.InitInicisItemPurchaseVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.util.EncodingUtils;

public class PaymentForKoreaActivity extends BaseActivity {

    static final String TAG = PaymentForKoreaActivity.class.getSimpleName();
    /**
     * Set by loadPaymentForm, and InicisWebViewClient also loads a fallback page into it, so it
     * stays null until the form has been posted.
     */
    WebView webView;
    /**
     * Order data such as merchant id, order id, notification URL and signature. loadPaymentForm
     * dereferences it directly, while CompleteInicisItemPurchaseTask reads it in the background,
     * where a null ends in status 100001.
     */
    InitInicisItemPurchaseVO initVO = null;
    /**
     * Transaction id written by InicisWebViewClient from the P_TID callback parameter just before
     * startCompleteTask, and read by the completion task.
     */
    String tid = null;
    private InitInicisItemPurchaseTask purchaseTask = null;
    private CompleteInicisItemPurchaseTask completeTask = null;

    @Override
    protected void onErrorDismissed(String message, int errorId) {
        super.onErrorDismissed(message, errorId);
    }

    @Override
    protected void onInitialized() {
        try {
            // An unfinished earlier task is cancelled first so only one initialization request is
            // in flight. Execute on a fresh instance can still be refused with
            // RejectedExecutionException when the executor is saturated, and that case is only
            // logged.
            if ((purchaseTask != null)
                    && (purchaseTask.getStatus() != AsyncTask.Status.FINISHED)) {
                purchaseTask.cancel(true);
            }
            purchaseTask = new InitInicisItemPurchaseTask(this, this);
            purchaseTask.execute();
        } catch (RejectedExecutionException e) {
            IapLogger.error(TAG, "safePurchaseItemTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safePurchaseItemTask()\n" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micro_purchase_payment);
        safeGetPurchaseId(TAG);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling unfinished tasks means AsyncTask does not deliver their onPostExecute, so
        // they neither touch dialogs nor finish an activity that is already gone.
        if ((purchaseTask != null)
                && (purchaseTask.getStatus() != AsyncTask.Status.FINISHED)) {
            purchaseTask.cancel(true);
        }
        if ((completeTask != null)
                && (completeTask.getStatus() != AsyncTask.Status.FINISHED)) {
            completeTask.cancel(true);
        }
    }

    /**
     * Return a string that represents a URL query parameter that consists of
     * <code>name</code>, and <code>value</code>. If value is not null, it's
     * encoded with EUC-KR encoding
     */
    private String encodeParam(String name, String value) {
        // A null name or value yields an empty string, so the parameter is dropped entirely,
        // including the leading ampersand carried in its name. An empty value still gives, for
        // example, "&P_MOBILE=". If EUC-KR were unsupported, the catch would leave the value
        // unencoded.
        String result = "";

        if ((name != null) && (value != null)) {
            try {
                value = URLEncoder.encode(value, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
            }
            result = name + '=' + value;
        }
        return result;
    }

    final void loadPaymentForm() {

        String P_MID = initVO.getMerchantId();
        String P_OID = initVO.getOrderId();
        // intValue truncates the price, so 1000.5 becomes "1000", and the mismatch with the double
        // value is only logged, not corrected.
        String P_AMT = "" + application.purchaseItemInfo.getItemPrice().intValue();
        if(application.purchaseItemInfo.getItemPrice().doubleValue()!=Double.parseDouble(P_AMT)){
            IapLogger.debugIfEnabled(TAG, P_AMT);
        }
        String P_GOODS = application.purchaseItemInfo.getItemName();
        String P_UNAME = application.emailId;
        String P_NOTI_URL = initVO.getNotiUrl();
        String P_RESERVED = "nexturl=get";

        // Any nonzero test mode swaps in a fixed test merchant id, ignoring the one from initVO.
        if (application.purchaseItemInfo.getDeveloperFlag() != 0) {
            P_MID = "INIpayTest";
        }

        // Because encodeParam encodes the whole value, "nexturl=get&device=tablet" is sent as
        // "nexturl%3Dget%26device%3Dtablet" and stays a single P_RESERVED parameter.
        if (IapUtils.isTabletScreen(this)) {
            P_RESERVED += "&device=tablet";
        }

        // send transaction details to Inicis Mobile web
        StringBuffer params = new StringBuffer();
        params.append(encodeParam("P_MID", P_MID));
        params.append(encodeParam("&P_OID", P_OID));
        params.append(encodeParam("&P_GOODS", P_GOODS));
        params.append(encodeParam("&P_AMT", P_AMT));
        params.append(encodeParam("&P_UNAME", P_UNAME));
        params.append(encodeParam("&P_MOBILE", ""));
        params.append(encodeParam("&P_EMAIL", P_UNAME));
        params.append(encodeParam("&P_CANCEL_URL", "iapapps://CANCEL_URL"));
        params.append(encodeParam("&P_NEXT_URL", "iapapps://NEXT_URL"));
        params.append(encodeParam("&P_RETURN_URL", "iapapps://RETURN_URL"));
        params.append(encodeParam("&P_NOTI_URL", P_NOTI_URL));
        params.append(encodeParam("&P_HPP_METHOD", "1"));
        params.append(encodeParam("&P_MLOGO_IMAGE",
                "http://img.store.example/marketing/common/images/logo_on.gif"));
        params.append(encodeParam("&P_GOOD_IMAGE", ""));
        params.append(encodeParam("&P_RESERVED", P_RESERVED));

        IapLogger.debugIfEnabled(TAG, params.toString());
        webView = (WebView) findViewById(R.id.inicis_webview);
        webView.setWebChromeClient(new InicisChromeClient(this));
        webView.setWebViewClient(new InicisWebViewClient(this, this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // The body bytes use EUC-KR, the same charset encodeParam applied to the values.
        webView.postUrl("https://mobile.inicis.com/smart/wcard/", EncodingUtils.getBytes(
                params.toString(), "EUC-KR"));

    }

    final void startCompleteTask() {
        try {
            // Called by InicisWebViewClient after a successful authentication. As in
            // onInitialized, an unfinished previous completion task is cancelled so that a
            // repeated callback does not send two completion requests at once.
            if ((completeTask != null)
                    && (completeTask.getStatus() != AsyncTask.Status.FINISHED)) {
                completeTask.cancel(true);
            }
            completeTask = new CompleteInicisItemPurchaseTask(this, this);
            completeTask.execute();
        } catch (RejectedExecutionException e) {
            IapLogger.error(TAG, "safeCompleteInicisItemPurchaseTask()\n" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            IapLogger.error(TAG, "safeCompleteInicisItemPurchaseTask()\n" + e.toString());
        }
    }
}
