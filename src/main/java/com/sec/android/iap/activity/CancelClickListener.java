/*
 * Click handler that only dismisses the given dialog and changes nothing on the
 * PaymentMethodListActivity it holds.
 */
package com.sec.android.iap.activity;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

/**
 * Class definition for cancel click listener
 */
class CancelClickListener implements View.OnClickListener {
	
	final PaymentMethodListActivity activity;

    private final BaseDialog dialogInfo;
    
    /**
     * Cancel click listener constructor
     * 
     * @param dialog The dialog to dismiss on click
     */
	CancelClickListener(final PaymentMethodListActivity activity, final BaseDialog dialog) {
		this.activity = activity;
        dialogInfo = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public void onClick(View v) {
		// Dismissal is the whole action, so a selection made before the dialog opened stays as it
		// was.
		dialogInfo.dismiss();
	}
}
