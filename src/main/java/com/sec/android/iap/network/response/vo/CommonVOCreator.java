/*
 * Lets the Parcelable framework rebuild CommonVO objects. createFromParcel hands the Parcel to the
 * CommonVO Parcel constructor, which reads transactionId, errorCode, purchaseId and payment.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class CommonVOCreator implements Parcelable.Creator {
	public CommonVOCreator()
	{
	}

	public CommonVO readCommonVO(Parcel in) {
		return new CommonVO(in);
	}

	public CommonVO[] createCommonVOArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readCommonVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createCommonVOArray(size);
	}
}
