/*
 * Click handler that closes its dialog and then finishes the ModifyActivity; dismissing first
 * keeps the dialog window from outliving the finished activity.
 */
package com.sec.android.iap.activity.creditcard;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class DismissFinishListener implements View.OnClickListener {

    private final BaseDialog dialog;
    final ModifyActivity activity;

    DismissFinishListener(ModifyActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
