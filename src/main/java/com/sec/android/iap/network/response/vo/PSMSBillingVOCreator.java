/*
 * Rebuilds PSMSBillingVO objects from a Parcel for the Parcelable framework, using a fresh object
 * and its setters because that class has no Parcel constructor.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class PSMSBillingVOCreator implements Parcelable.Creator {
	public PSMSBillingVOCreator()
	{
	}

	public PSMSBillingVO readPSMSBillingVO(Parcel in)
	{
		PSMSBillingVO vo = new PSMSBillingVO();
		vo.setItemId(in.readString());
		vo.setOrderId(in.readString());
		vo.setPaymentId(in.readString());
		vo.setShortCode(in.readString());
		vo.setMessage(in.readString());
		// The two ints sit between the fifth and sixth strings, matching
		// PSMSBillingVO.writeToParcel; reading them anywhere else would misalign every later
		// field.
		vo.setResponseTime(in.readInt());
		vo.setSendSms(in.readInt());
		vo.setRandomKey(in.readString());
		vo.setRetryCount(in.readString());
		vo.setConfirmMsg(in.readString());
		vo.setTncMsg(in.readString());
		return vo;
	}

	public PSMSBillingVO[] createPSMSBillingVOArray(int size)
	{
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readPSMSBillingVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createPSMSBillingVOArray(size);
	}
}
