/*
 * Listens for the access-token reply broadcast, stores the returned token on the shared account
 * result, and wakes threads blocked in the service's waitForSignal. It removes itself first, so
 * each registration handles at most one reply.
 */
package com.sec.android.iap.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.iap.model.SamsungAccountResult;

class AccessTokenReceiver extends BroadcastReceiver {
    final IAPService service;

    AccessTokenReceiver(IAPService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.msc.action.ACCESSTOKEN_V02_RESPONSE".equals(intent.getAction())) {
            try {
                // If parsing then fails, no receiver is left behind. The catch calls it again,
                // which does nothing because the field is already null.
                service.unregisterAccountReceiver();

                SamsungAccountResult reply = new SamsungAccountResult(intent);
                service.app.accountResult.setAccessToken(reply.getAccessToken());

                // Wakes the InitTask thread so it retries authorize with the new token.
                service.notifyWaiters();
            } catch (Exception e) {
                e.printStackTrace();
                service.unregisterAccountReceiver();
            }
        }
    }
}
