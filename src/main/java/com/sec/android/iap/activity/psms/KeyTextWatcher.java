/*
 * Enables RandomKeyActivity's OK button only while a key has been typed.
 */
package com.sec.android.iap.activity.psms;

import android.text.Editable;
import android.text.TextWatcher;

class KeyTextWatcher implements TextWatcher {
    final RandomKeyActivity activity;

    KeyTextWatcher(RandomKeyActivity activity) {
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
        // The length is read from keyEditText rather than from s, so OK follows that field's
        // current contents. Clearing the key turns OK off again.
        activity.okButton.setEnabled(activity.keyEditText.length() > 0);
    }
}
