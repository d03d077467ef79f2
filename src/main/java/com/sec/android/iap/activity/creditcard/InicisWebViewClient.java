package com.sec.android.iap.activity.creditcard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sec.android.iap.R;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.net.URLDecoder;

class InicisWebViewClient extends WebViewClient {

    final PaymentForKoreaActivity activity;
    private Context context = null;

    InicisWebViewClient(PaymentForKoreaActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        IapLogger.debugIfEnabled(PaymentForKoreaActivity.TAG,
                "InicisWebViewClient onPageFinished() " + view.getUrl() + ", " + url);
        super.onPageFinished(view, url);
        IapUtils.dismissProgressDialog(activity.progressDialog);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        IapLogger.debugIfEnabled(PaymentForKoreaActivity.TAG,
                "InicisWebViewClient onPageStarted() " + view.getUrl() + ", " + url);
        super.onPageStarted(view, url, favicon);
        // A new dialog is created on every page start, after the one before it is dismissed, and
        // stored in the shared field that onPageFinished, onReceivedError and the completion task
        // dismiss.
        IapUtils.dismissProgressDialog(activity.progressDialog);
        activity.progressDialog = IapUtils.showProgressDialog(context,
                R.string.IDS_SAPPS_BODY_WAITING_ING);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {

        IapLogger.debugIfEnabled(PaymentForKoreaActivity.TAG,
                "InicisWebViewClient onReceivedError() " + view.getUrl() + ", "
                        + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        IapUtils.dismissProgressDialog(activity.progressDialog);
    }

    /**
     * parse url, and move on to next activity
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        IapLogger.debugIfEnabled(PaymentForKoreaActivity.TAG,
                "InicisWebViewClient shouldOverrideUrlLoading()" + view.getUrl() + ", "
                        + url);
        if (!url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("javascript:") && !url.startsWith("iapapps://")) {
            // mobile banks app or third party app if it's installed
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component keeps the intent implicit, so the system picks whichever app
            // handles the scheme.
            intent.setComponent(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ane) {
                // ISP app is not installed: open its download page
                if (url.startsWith("ispmobile://")) {
                    activity.webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                }
            }
            handled = true;
        } else if (url.startsWith("iapapps://")) { // result callback from Inicis
            try {
                // The whole callback URL is decoded as EUC-KR, the charset used for the posted
                // form, so values such as P_RMESG1 come out readable.
                String inicisUrl = URLDecoder.decode(url, "EUC-KR");
                Uri uri = Uri.parse(inicisUrl);

                String P_STATUS = uri.getQueryParameter("P_STATUS");
                String P_RMESG1 = uri.getQueryParameter("P_RMESG1");
                String P_TID = uri.getQueryParameter("P_TID");

                // tid is stored before startCompleteTask because the completion task reads it in
                // the background.
                activity.tid = P_TID;
                // Only status "00" goes on to completion and returns at once. Any other status
                // shows P_RMESG1 and leaves the activity open.
                if ("00".equals(P_STATUS)) {
                    activity.startCompleteTask();
                    return true;
                } else {
                    IapLogger.error(PaymentForKoreaActivity.TAG,
                            "inicis authenticate error");
                    activity.showMessageDialog(P_RMESG1);
                }
            } catch (Exception e) {
                // A decoding or parsing failure ends the activity with status 100001 and no
                // payment.
                activity.finishWithResult(this.context,
                        100001, null);
            }
            handled = true;
        } else if ((url.startsWith("http://")) || (url.startsWith("https://"))
                || (url.startsWith("javascript:"))) {
            // load the page as url
            view.loadUrl(url);
            handled = true;
        }
        return handled;
    }
}
