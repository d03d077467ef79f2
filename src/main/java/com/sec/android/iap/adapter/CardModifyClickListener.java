/*
 * Click handler for the credit card row's arrow image. It opens ModifyActivity with the adapter's
 * last bound card number, and the result returns to the adapter's activity under request code 3.
 */
package com.sec.android.iap.adapter;

import android.content.Intent;
import android.view.View;

import com.sec.android.iap.activity.creditcard.ModifyActivity;

class CardModifyClickListener implements View.OnClickListener {
	
	final PaymentMethodAdapter adapter;
	
	CardModifyClickListener(PaymentMethodAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, ModifyActivity.class);
		intent.putExtra("registeredCardNumber", adapter.registeredCardNumber);
		adapter.activity.startActivityForResult(intent, 3);
		
	}
}
