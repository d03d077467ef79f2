/*
 * Dialog show listener for PaymentActivity that raises the soft keyboard for one input field.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sec.android.iap.util.IapUtils;

/**
 * Shows the soft keyboard for the input field once the dialog is shown.
 */
class KeyboardShowListener implements DialogInterface.OnShowListener {

    final PaymentActivity activity;
    private final EditText editText;

    KeyboardShowListener(PaymentActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    public void onShow(DialogInterface dialog) {
        // Requesting the keyboard in onShow, rather than while the dialog is built, means the
        // field is already in a window on screen.
        IapUtils.showSoftKeyboard(activity, this.editText);
    }
}
