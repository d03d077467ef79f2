/*
 * Lets the Parcelable framework rebuild PurchaseIdVO objects, as CommonVO does for its purchaseId
 * field, by passing the Parcel to the PurchaseIdVO Parcel constructor.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class PurchaseIdVOCreator implements Parcelable.Creator {

	public PurchaseIdVOCreator()
	{
	}

	public PurchaseIdVO readPurchaseIdVO(Parcel in)
	{
		return new PurchaseIdVO(in);
	}

	public PurchaseIdVO[] createPurchaseIdVOArray(int size)
	{
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readPurchaseIdVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createPurchaseIdVOArray(size);
	}
}
