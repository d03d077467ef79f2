/*
 * Caches one payment method row's views so getView can reuse them through the view tag.
 */
package com.sec.android.iap.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 결제방법 항목 뷰 홀더
 */
public class PaymentMethodViewHolder {
	RadioButton radioButton;
	TextView nameText;
	ImageView moveImage;
	TextView expiredText;
	ImageView cardImage;
}
