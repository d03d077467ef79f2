/*
 * Handles cancel on the exit dialog and returns the user to the form.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class ContinueEditListener implements View.OnClickListener {
    final RegisterActivity activity;

    private final BaseDialog dialog;

    ContinueEditListener(RegisterActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Only the dialog closes, so the values entered in the form are kept.
        dialog.dismiss();
    }
}
