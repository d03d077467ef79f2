/*
 * The initialisation that ServiceStub.init2 runs on a worker thread. It checks for an update,
 * loads the client config, then authorizes, and returns true only when authorize ends at 0. An
 * expired-token answer triggers token refreshes, each waiting on the service monitor for
 * AccessTokenReceiver before authorize is retried.
 */
package com.sec.android.iap.service;

import android.content.Intent;

import com.sec.android.iap.support.AccessTokenRequest;
import com.sec.android.iap.support.UpdateChecker;

import java.util.concurrent.Callable;

class InitTask implements Callable {
    final ServiceStub owner;

    InitTask(ServiceStub owner) {
        this.owner = owner;
    }

    public Boolean call() {
        return checkAndAuthorize();
    }

    public Boolean checkAndAuthorize() {
        Boolean result = false;
        UpdateChecker updateChecker = new UpdateChecker(owner.service.getApplicationContext());
        if (!updateChecker.checkUpdate()) {
            if (owner.service.loadClientConfig()) {
                switch (owner.service.authorize()) {
                case 0:
                    result = true;
                    break;
                case 4012:
                    // Expired token: request a new one and retry
                    int count = 3;
                    int authResult;
                    // count starts at 3 and drops before each try, so at most three refreshes run
                    // (3→2, 2→1, 1→0). The loop stops at 0 even if authorize still answers 4012.
                    do {
                        count--;
                        // The receiver must be listening before the request is broadcast so the
                        // reply reaches notifyWaiters.
                        owner.service.registerAccountReceiver();

                        Intent intent = new AccessTokenRequest(owner.service
                                .getApplicationContext())
                                .buildAccessTokenIntent(owner.service.app.accountResult
                                        .getAccessToken());
                        owner.service.sendBroadcast(intent);

                        owner.service.waitForSignal();

                        // After a wake, whether due to a signal, a
                        // timeout or a spurious wake-up.
                        authResult = owner.service.authorize();

                    } while (authResult == 4012 && count > 0);
                    result = authResult == 0;
                    break;
                default:
                    result = false;
                    break;
                }
            } else
                result = false;
        } else {
            // Stored on the service because init2 builds its reply from resultCode, not from this
            // Boolean.
            owner.service.resultCode = -1001;
            result = false;
        }
        return result;
    }

}
