/*
 * Builds a header bar by inflating a shared layout into itself, then keeps its title view and the
 * clickable area that serves as the navigate-up button. By default a click on that area finishes
 * the hosting activity through BackButtonListener, and callers may replace that listener. On
 * tablet screens the area is hidden, and the title gets a left margin and bold type instead.
 */
package com.sec.android.iap.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.iap.R;
import com.sec.android.iap.util.IapUtils;

/**
 *  Page header with a title and a navigate-up button that finishes the activity.
 */
public class PageHeader extends LinearLayout {
	Activity activity = null;
	TextView titleView = null;
	LinearLayout headerLayout = null;
	
	public PageHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity or this cast throws; this is the activity that
		// BackButtonListener finishes.
		this.activity = (Activity) context;
		this.setId(R.id.PageHeader);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.common_header, this);
		titleView = (TextView) findViewById(R.id.txt_page_title);
		headerLayout = (LinearLayout) findViewById(R.id.commonHeader);
		if(IapUtils.isTabletScreen(context))
		{
			// hide the navigate-up button and show a padded bold title instead
			headerLayout.setVisibility(View.GONE);
			LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
			layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.payment_method_item_layout_padding);
			titleView.setLayoutParams(layoutParams);
			titleView.setTypeface(null, Typeface.BOLD);
		}
		
		headerLayout.setOnClickListener(new BackButtonListener(this));
	}

	/**
	 * This replaces the default listener that finishes the activity rather than adding to it.
	 */
	public void setOnClickListenerForBtnNavigateUp(OnClickListener onClickListener) {
		headerLayout.setOnClickListener(onClickListener);
	}

	public void setTitle(int resTitleId) {
		if(titleView!=null)
			titleView.setText(resTitleId);
	}
	
	public void setTitle(String titleString) {
		if(titleView!=null)
			titleView.setText(titleString);
	}
}
