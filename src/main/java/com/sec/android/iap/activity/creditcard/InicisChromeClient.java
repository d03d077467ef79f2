/*
 * Chrome client that forwards the WebView's load progress, multiplied by 100, to the hosting
 * PaymentForKoreaActivity's progress indicator.
 */
package com.sec.android.iap.activity.creditcard;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InicisChromeClient extends WebChromeClient {
    final PaymentForKoreaActivity activity;

    InicisChromeClient(PaymentForKoreaActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(WebView view, int progress) {
        activity.setProgress(progress * 100);
    }
}
