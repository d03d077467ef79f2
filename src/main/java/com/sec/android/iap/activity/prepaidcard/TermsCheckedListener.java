/*
 * Keeps the Register button in step with the terms checkbox whenever the box is toggled.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class TermsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RegisterActivity activity;

    private final CheckBox checkBox;

    TermsCheckedListener(RegisterActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All four conditions must hold: if all three fields are filled but the box is unchecked,
        // the button is disabled. An empty field also disables it.
        activity.okButton.setEnabled((activity.cardValueField.length() > 0)
                && (activity.cardNumberField.length() > 0) && (activity.securityCodeField.length() > 0)
                && checkBox.isChecked());
    }
}
