/*
 * Lets the Parcelable framework rebuild InitMicroPurchaseVO objects by passing the Parcel to that
 * class's Parcel constructor, which owns the read order.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class InitMicroPurchaseVOCreator implements Parcelable.Creator {
	public InitMicroPurchaseVOCreator()
	{
	}

	public InitMicroPurchaseVO readInitMicroPurchaseVO(Parcel in)
	{
		return new InitMicroPurchaseVO(in);
	}

	public InitMicroPurchaseVO[] createInitMicroPurchaseVOArray(int size)
	{
		// Returns an array of the requested length with every slot null, to be filled by the
		// caller.
		return new InitMicroPurchaseVO[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readInitMicroPurchaseVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createInitMicroPurchaseVOArray(size);
	}
}
