/*
 * Shared by the card number, month, year and security code fields of ModifyActivity: a change of
 * the number updates the card type, and every change re-checks the Register button.
 */
package com.sec.android.iap.activity.creditcard;

import android.text.Editable;
import android.text.TextWatcher;

class CardInputWatcher implements TextWatcher {
    final ModifyActivity activity;

    CardInputWatcher(ModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == activity.cardNumberEditText.getText()) {
            activity.updateCardType(s.toString());
        }
        activity.updateSaveButton();
    }
}
