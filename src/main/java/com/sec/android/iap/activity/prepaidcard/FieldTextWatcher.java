/*
 * Keeps the Register button in step with the value, number and PIN fields, by the same rule as
 * TermsCheckedListener.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

class FieldTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    private final CheckBox checkBox;

    FieldTextWatcher(RegisterActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        new TermsCheckedListener(activity, checkBox).onCheckedChanged(checkBox, checkBox.isChecked());
    }
}
