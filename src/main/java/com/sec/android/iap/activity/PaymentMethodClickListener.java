/*
 * Item click handler for PaymentMethodListActivity's list: it makes the clicked payment method the
 * activity's selection, shows its price and refreshes the OK button.
 */
package com.sec.android.iap.activity;

import android.view.View;
import android.widget.AdapterView;

import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.util.IapLogger;

class PaymentMethodClickListener implements AdapterView.OnItemClickListener {

	final PaymentMethodListActivity activity;
	
    PaymentMethodClickListener(final PaymentMethodListActivity activity) {
    	this.activity = activity;
	}
    
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position is shifted down by one to index paymentMethods, so position 1 reads
		// element 0.
		PaymentMethodVO selectedPaymentMethod = (PaymentMethodVO)activity.paymentMethods.get(position - 1);
		if (selectedPaymentMethod != null) {
			activity.selectedPaymentMethod = selectedPaymentMethod;		
			activity.itemPriceView.setText(activity.selectedPaymentMethod.getPrice());					
			activity.updateOkButton(activity.selectedPaymentMethod);
		} else {
			IapLogger.debug(PaymentMethodListActivity.TAG, "Selected paymentMehtod is null.");
		}
	}

}
