/*
 * Click handler that only dismisses its dialog, leaving the ModifyActivity open so the user can
 * carry on editing.
 */
package com.sec.android.iap.activity.creditcard;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class DismissListener implements View.OnClickListener {

    final ModifyActivity activity;
    private final BaseDialog dialog;

    DismissListener(ModifyActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
