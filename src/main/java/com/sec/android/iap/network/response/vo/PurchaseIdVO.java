/*
 * The purchase id a getPurchaseID reply gives, with its three extra params and the verify URL.
 * CommonVO parcels it through CREATOR.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response purchase id class
 */
public class PurchaseIdVO implements Parcelable
{
	private String purchaseId = "";
	/**
	 * param1 to param3 have setters only, so their values are only carried through the Parcel.
	 */
	private String param1 = "";
	private String param2 = "";
	private String param3 = "";
	private String verifyUrl = "";

	public PurchaseIdVO()
	{
	}

	/**
	 * Five strings are read in writeToParcel's order, from purchaseId to verifyUrl. Reordering
	 * either method misreads the later fields.
	 */
	public PurchaseIdVO(Parcel in)
	{
		purchaseId = in.readString();
		param1 = in.readString();
		param2 = in.readString();
		param3 = in.readString();
		verifyUrl = in.readString();
	}

	public String getPurchaseId()
	{
		return purchaseId;
	}

	public void setPurchaseId(String arg)
	{
		purchaseId = arg;
	}

	public void setParam1(String arg)
	{
		param1 = arg;
	}

	public void setParam2(String arg)
	{
		param2 = arg;
	}

	public void setParam3(String arg)
	{
		param3 = arg;
	}

	public String getVerifyUrl()
	{
		return verifyUrl;
	}

	public void setVerifyUrl(String arg)
	{
		verifyUrl = arg;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(purchaseId);
		out.writeString(param1);
		out.writeString(param2);
		out.writeString(param3);
		out.writeString(verifyUrl);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild a PurchaseIdVO when it is read back from a Parcel
	 * or Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new PurchaseIdVOCreator();
}
