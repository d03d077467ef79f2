/*
 * Confirm handler for the security-code input dialog. It copies the typed text into
 * PaymentActivity.securityCode, which EasyPurchaseItemTask reads for its request, hides the
 * keyboard, and calls safeGetPurchaseId before dismissing the dialog.
 */
package com.sec.android.iap.activity.creditcard;

import android.view.View;
import android.widget.EditText;

import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.util.IapUtils;

class InputConfirmListener implements View.OnClickListener {

    private final EditText editText;
    private final BaseDialog dialog;
    final PaymentActivity activity;

    InputConfirmListener(PaymentActivity activity, EditText editText, BaseDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        activity.securityCode = editText.getText().toString();
        IapUtils.hideSoftKeyboard(activity, editText, 0);

        activity.safeGetPurchaseId(PaymentActivity.TAG);
        dialog.dismiss();
    }
}
