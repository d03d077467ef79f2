/*
 * Lets the Parcelable framework rebuild PaymentVO objects by calling the PaymentVO Parcel
 * constructor, which reads the ItemVO fields first and then the seven payment fields.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class PaymentVOCreator implements Parcelable.Creator {
	public PaymentVOCreator()
	{
	}

	public PaymentVO readPaymentVO(Parcel in)
	{
		return new PaymentVO(in);
	}

	public PaymentVO[] createPaymentVOArray(int size)
	{
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readPaymentVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createPaymentVOArray(size);
	}
}
