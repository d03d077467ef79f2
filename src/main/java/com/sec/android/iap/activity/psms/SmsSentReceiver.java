/*
 * Receives the broadcast that PaymentActivity requests when an SMS has been handed over for
 * sending. It closes the waiting dialog, then moves the payment flow on or shows an error.
 */
package com.sec.android.iap.activity.psms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.iap.util.IapLogger;

class SmsSentReceiver extends BroadcastReceiver {

    final PaymentActivity activity;

    SmsSentReceiver(final PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dialog is closed and the receiver unregisters itself before anything else, so each
        // registration made in sendSms serves exactly one send.
        this.activity.dismissDialog(this.activity.smsProgressDialog);

        this.activity.unregisterReceiver(this.activity.sentReceiver);
        // The broadcast's result code carries the send outcome. Activity.RESULT_OK advances the
        // flow; any other value shows error 9000 and stops at this step.
        int resultCode = getResultCode();

        switch (resultCode) {
            case Activity.RESULT_OK:
                IapLogger.debug(PaymentActivity.TAG, "SMS message sent");
                this.activity.advanceFlow();
                break;
            default:
                IapLogger.debug(PaymentActivity.TAG, "SMS send failed code = " + resultCode);
                this.activity
                        .showError(this.activity, 9000);
                break;
        }
    }
}
