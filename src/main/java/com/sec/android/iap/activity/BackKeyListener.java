/*
 * Key listener for dialogs over PaymentMethodListActivity that closes the dialog on the back key
 * and lets every other key through.
 */
package com.sec.android.iap.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 *  This listener class will be executed when a key is pressed on the dialog.
 *  The back key dismisses the dialog and is consumed.
 *
 */

class BackKeyListener implements DialogInterface.OnKeyListener {
	
	final PaymentMethodListActivity activity;

    BackKeyListener(final PaymentMethodListActivity activity) {
		this.activity = activity;
	}	

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only keyCode is checked, so both the press and the release of back take the first
		// branch. true is returned even when dismiss throws.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;

		default:
			return false;
		}		
	}
}
