/*
 * Replaces the Spinner's own popup with a ListDialog that lists the adapter's items under the
 * spinner's prompt, and passes this spinner as the dialog's click listener.
 */
package com.sec.android.iap.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.sec.android.iap.dialog.ListDialog;

/**
 *  Spinner that shows its choices in a list dialog instead of the default popup.
 */
public class CustomSpinner extends Spinner implements DialogInterface.OnClickListener {
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		Context context = getContext();
		ListDialog listDialog = new ListDialog(context);
		listDialog.show();
		listDialog.setTitle(getPrompt());
		listDialog.showList(context, 0, getAdapter(), this);

		// The superclass is never called, so the default popup never opens; returning true reports
		// the click as handled.
		return true;
	}
}
