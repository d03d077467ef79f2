/*
 * Click handler for a confirm dialog's OK button: it closes the dialog, then has
 * PaymentMethodListActivity start its account activity.
 */
package com.sec.android.iap.activity;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

/**
 * Class definition for OK click listener
 */

class OkClickListener implements View.OnClickListener {

	final PaymentMethodListActivity activity;
	
	private final BaseDialog dialog;

    /**
     * OK click listener Constructor
     * 
     * @param activity The activity for this OK click listener
     * @param confirmDialog The dialog for this OK click listener
     */
	OkClickListener(final PaymentMethodListActivity activity, final BaseDialog confirmDialog) {
    	this.activity = activity;
        dialog = confirmDialog;
    }

	@Override
	public void onClick(View v) {
		// Dismissing first means the dialog is already gone when the next screen is started.
		dialog.dismiss();
		
        activity.startAccountActivity();
        
	}

}
