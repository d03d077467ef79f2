/*
 * Forwards WebView load progress to the PaymentActivity's progress bar.
 */
package com.sec.android.iap.activity.mobilemicro;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InicisWebChromeClient extends WebChromeClient {
    final PaymentActivity activity;

    InicisWebChromeClient(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Scales 0 to 100 into the activity's 0 to 10000 range, so 50 becomes 5000.
        activity.setProgress(progress * 100);
    }
}
