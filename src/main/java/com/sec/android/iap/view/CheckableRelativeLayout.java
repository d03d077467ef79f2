/*
 * Makes a RelativeLayout act as a Checkable by forwarding isChecked, setChecked and toggle to one
 * child view, whose id is read once from a layout attribute in the constructor.
 */
package com.sec.android.iap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

// Delegates its checked state to the child view named by the "checkable" attribute.
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	Checkable checkableView;
	int checkableResId;
	
	final String namespaceUri = "http://schemas.android.com/apk/res/com.sec.android.iap";
	final String checkableAttrName = "checkable";
	
	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only the id is kept here; each method looks the child up again on every call, so the
		// child need not exist yet when this runs.
		checkableResId = attrs.getAttributeResourceValue(namespaceUri, checkableAttrName, 0);
	}
	
	@Override
	public boolean isChecked() {
		// A missing child reads as unchecked. A child that is found must implement Checkable, or
		// this cast throws.
		checkableView = (Checkable) findViewById(checkableResId);
		return checkableView == null ? false : checkableView.isChecked();
	}
	
	@Override
	public void setChecked(boolean isChecked) {
		checkableView = (Checkable) findViewById(checkableResId);
		if(checkableView!=null)
			checkableView.setChecked(isChecked);
	}
	
	@Override
	public void toggle() {
		checkableView = (Checkable) findViewById(checkableResId);
		if(checkableView!=null)
			checkableView.toggle();
	}
}
