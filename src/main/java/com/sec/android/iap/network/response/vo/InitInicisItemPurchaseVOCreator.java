/*
 * Lets the Parcelable framework rebuild InitInicisItemPurchaseVO objects by passing the Parcel to
 * that class's Parcel constructor, which owns the read order.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class InitInicisItemPurchaseVOCreator implements Parcelable.Creator {
	public InitInicisItemPurchaseVOCreator()
	{
	}

	public InitInicisItemPurchaseVO readInitInicisItemPurchaseVO(Parcel in)
	{
		return new InitInicisItemPurchaseVO(in);
	}

	public InitInicisItemPurchaseVO[] createInitInicisItemPurchaseVOArray(int size)
	{
		// Returns an array of the requested length with every slot null; callers fill the slots
		// themselves.
		return new InitInicisItemPurchaseVO[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readInitInicisItemPurchaseVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createInitInicisItemPurchaseVOArray(size);
	}
}
