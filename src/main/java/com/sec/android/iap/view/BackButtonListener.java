/*
 * Click handler that finishes the activity held by its PageHeader, and does nothing when that
 * activity is null.
 */
package com.sec.android.iap.view;

import android.view.View;

class BackButtonListener implements View.OnClickListener
{
	final PageHeader header;

	BackButtonListener(PageHeader header) {
		this.header = header;
	}
	@Override
	public void onClick(View view) {
		if(header.activity!=null)
		{
			header.activity.finish();
		}
	}
}
