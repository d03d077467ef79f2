package com.sec.android.iap.activity.mobilemicro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sec.android.iap.R;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;

import java.net.URLDecoder;

class InicisWebViewClient extends WebViewClient {
    final PaymentActivity activity;
    private Context context = null;

    InicisWebViewClient(PaymentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
        IapLogger.debugIfEnabled(PaymentActivity.TAG,
                "InicisWebViewClient shouldOverrideUrlLoading()" + view.getUrl() + ", " + strUrl);

        // Returning true tells WebView the URL was handled here; only unrecognised schemes return
        // false.
        boolean bReturn = true;
        if (strUrl.startsWith("http://") || strUrl.startsWith("https://") || strUrl.startsWith("javascript:")) {
            view.loadUrl(strUrl);
        } else if (strUrl.startsWith("iapapps://")) {
            try {
                // The whole URL is decoded as EUC-KR before parsing, the same charset used for the
                // posted form, so query values such as P_RMESG1 arrive readable.
                Uri returnUri = Uri.parse(URLDecoder.decode(strUrl, "EUC-KR"));
                String paramP_STATUS = returnUri.getQueryParameter("P_STATUS");
                String paramP_RMESG1 = returnUri.getQueryParameter("P_RMESG1");
                // tid is stored before the status check so completeMicroPurchase can send it.
                activity.tid = returnUri.getQueryParameter("P_TID");
                // Status 00 starts the completion request, 01 finishes the activity as cancelled,
                // and any other status shows P_RMESG1 in a dialog.
                if ("00".equals(paramP_STATUS)) {
                    activity.completeMicroPurchase();
                } else if (paramP_STATUS.equals("01")) {
                    // Finish as cancelled
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                } else {
                    activity.showMessageDialog(paramP_RMESG1);
                }
            } catch (Exception e) {
                // Any decoding or handling failure ends the activity with status 100001 and no
                // payment.
                activity.finishWithResult(context, 100001, null);
            }
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        IapLogger.debugIfEnabled(PaymentActivity.TAG, "InicisWebViewClient onPageFinished() " + view.getUrl() + ", "
                + url);
        super.onPageFinished(view, url);
        // Pairs with the dialog shown in onPageStarted.
        IapUtils.dismissProgressDialog(activity.progressDialog);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        IapLogger.debugIfEnabled(PaymentActivity.TAG, "InicisWebViewClient onPageStarted() " + view.getUrl() + ", "
                + url);
        super.onPageStarted(view, url, favicon);
        // The previous dialog is dismissed first, so repeated page starts such as redirects do not
        // stack dialogs.
        IapUtils.dismissProgressDialog(activity.progressDialog);
        activity.progressDialog = IapUtils.showProgressDialog(context, R.string.IDS_SAPPS_BODY_WAITING_ING);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        IapLogger.debugIfEnabled(PaymentActivity.TAG, "InicisWebViewClient onReceivedError() " + view.getUrl() + ", "
                + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Errors also dismiss the dialog, so a failed load does not leave it showing.
        IapUtils.dismissProgressDialog(activity.progressDialog);
    }

}
