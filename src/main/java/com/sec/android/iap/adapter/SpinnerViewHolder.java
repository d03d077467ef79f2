/*
 * Holds a spinner row's text view, kept in the row's tag for reuse.
 */
package com.sec.android.iap.adapter;

import android.widget.TextView;

public class SpinnerViewHolder {
	TextView textView;
}
