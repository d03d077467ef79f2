/*
 * Handles OK on the exit dialog by closing it and leaving the registration screen.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class ExitConfirmListener implements View.OnClickListener {
    final RegisterActivity activity;

    private final BaseDialog dialog;

    ExitConfirmListener(RegisterActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // No result is set, so the caller gets RESULT_CANCELED.
        activity.finish();
    }
}
