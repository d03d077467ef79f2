/*
 * The start of a Korean card payment: product, order and payment ids, the merchant id, the
 * notification URL for the gateway's form, and the response time and retry count.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response card gateway purchase init class
 */
public class InitInicisItemPurchaseVO implements Parcelable
{
	/**
	 * The "" defaults hold only for the no-argument constructor. The Parcel constructor overwrites
	 * every field.
	 */
	private String productId = "";
	private String orderId = "";
	private String paymentId = "";
	private String merchantId = "";
	private String notiUrl = "";
	private int responseTime = 0;
	private int retryCount = 0;

	public InitInicisItemPurchaseVO()
	{
	}

	/**
	 * The reads follow writeToParcel exactly: five strings, then responseTime and retryCount.
	 * Changing the order on one side misreads every later value.
	 */
	public InitInicisItemPurchaseVO(Parcel in)
	{
		productId = in.readString();
		orderId = in.readString();
		paymentId = in.readString();
		merchantId = in.readString();
		notiUrl = in.readString();
		// responseTime and retryCount have setters but no getters, so their values are only
		// carried through the Parcel.
		responseTime = in.readInt();
		retryCount = in.readInt();
	}

	public void setProductId(String arg)
	{
		productId = arg;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String arg)
	{
		orderId = arg;
	}

	public String getPaymentId()
	{
		return paymentId;
	}

	public void setPaymentId(String arg)
	{
		paymentId = arg;
	}

	public String getMerchantId()
	{
		return merchantId;
	}

	public void setMerchantId(String arg)
	{
		merchantId = arg;
	}

	public String getNotiUrl()
	{
		return notiUrl;
	}

	public void setNotiUrl(String arg)
	{
		notiUrl = arg;
	}

	public void setResponseTime(int arg)
	{
		responseTime = arg;
	}

	public void setRetryCount(int arg)
	{
		retryCount = arg;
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
		out.writeString(productId);
		out.writeString(orderId);
		out.writeString(paymentId);
		out.writeString(merchantId);
		out.writeString(notiUrl);
		out.writeInt(responseTime);
		out.writeInt(retryCount);
	}

	/**
	 * Parcel looks up this static CREATOR to rebuild the object when it is read from a Parcel or
	 * Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new InitInicisItemPurchaseVOCreator();
}
