/*
 * Lets the Parcelable framework rebuild PaymentMethodVO objects. createFromParcel passes the
 * Parcel straight to the PaymentMethodVO Parcel constructor, which owns the read order.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentMethodVOCreator implements Parcelable.Creator {
	public PaymentMethodVOCreator() {
	}

	public PaymentMethodVO readPaymentMethodVO(Parcel in) {
		return new PaymentMethodVO(in);
	}

	public PaymentMethodVO[] createPaymentMethodVOArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readPaymentMethodVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createPaymentMethodVOArray(size);
	}
}
