/*
 * Enables the security code dialog's OK button only while the field holds text.
 */
package com.sec.android.iap.activity.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

import com.sec.android.iap.dialog.BaseDialog;

class SecurityCodeWatcher implements TextWatcher {
    final PaymentActivity activity;

    /**
     * This is the dialog whose OK button the watcher switches.
     */
    private final BaseDialog dialog;

    SecurityCodeWatcher(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length is checked after every edit, so deleting the last character turns OK off
        // again, and an empty field never turns it on.
        dialog.setOkButtonEnabled(s.length() > 0);
    }
}
