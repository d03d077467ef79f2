/*
 * Dialog key listener that treats the back key as cancelling the whole PaymentActivity payment,
 * not just closing the dialog.
 */
package com.sec.android.iap.activity.creditcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This is an event listener for handling the {@link android.view.KeyEvent}.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {

    final PaymentActivity activity;

    BackKeyListener(PaymentActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when a key is dispatched to the dialog. The back key dismisses
     * the dialog and cancels the activity.
     *
     * @param keyCode The code for the physical key that was pressed
     * @param event The KeyEvent object containing full information about the
     * event.
     * @return True if the back key was handled; false otherwise.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key is consumed; returning false for other keys leaves them to the
        // dialog's default handling. The result is set before finish so the caller receives
        // RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return true;
        }
        return false;
    }
}
