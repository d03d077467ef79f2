/*
 * Lets the Parcelable framework rebuild ItemVO objects by passing the Parcel to the ItemVO Parcel
 * constructor.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class ItemVOCreator implements Parcelable.Creator {
	public ItemVOCreator()
	{
	}

	public ItemVO readItemVO(Parcel in)
	{
		// PaymentVO's Parcel constructor relies on this same ItemVO constructor through super(in).
		return new ItemVO(in);
	}

	public ItemVO[] createItemVOArray(int size)
	{
		return new ItemVO[size];
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readItemVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createItemVOArray(size);
	}
}
