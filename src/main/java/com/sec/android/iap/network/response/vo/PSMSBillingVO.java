/*
 * Carries the SMS billing data of a purchase response: item, order and payment ids, a short code,
 * message texts, timing and retry values, and a random key. All strings start empty and both ints
 * start at zero. writeToParcel emits the eleven fields in a fixed order. Because this class has no
 * Parcel constructor, PSMSBillingVOCreator reads them back in that same order through the setters.
 * describe joins every field into labelled lines for logging or display.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response SMS billing class
 */
public class PSMSBillingVO implements Parcelable
{
	private String itemId = "";
	private String orderId = "";
	private String paymentId = "";
	private String shortCode = "";
	private String message = "";
	private int responseTime = 0;
	private int sendSms = 0;
	private String randomKey = "";
	/**
	 * retryCount is kept as a String, not an int, so it is parceled with writeString and read back
	 * with readString.
	 */
	private String retryCount = "";
	private String confirmMsg = "";
	private String tncMsg = "";

	public PSMSBillingVO()
	{
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setResponseTime(int arg)
	{
		responseTime = arg;
	}

	public void setItemId(String arg)
	{
		itemId = arg;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setSendSms(int arg)
	{
		sendSms = arg;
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

	public String getShortCode()
	{
		return shortCode;
	}

	public void setShortCode(String arg)
	{
		shortCode = arg;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String arg)
	{
		message = arg;
	}

	public int getResponseTime()
	{
		return responseTime;
	}

	public void setRandomKey(String arg)
	{
		randomKey = arg;
	}

	public int getSendSms()
	{
		return sendSms;
	}

	public void setRetryCount(String arg)
	{
		retryCount = arg;
	}

	public String getRandomKey()
	{
		return randomKey;
	}

	public void setConfirmMsg(String arg)
	{
		confirmMsg = arg;
	}

	public String getRetryCount()
	{
		return retryCount;
	}

	public void setTncMsg(String arg)
	{
		tncMsg = arg;
	}

	public String getConfirmMsg()
	{
		return confirmMsg;
	}

	public String getTncMsg()
	{
		return tncMsg;
	}

	/**
	 * Each line ends with a newline, so the result ends with one too; a null field set through a
	 * setter prints as the text null.
	 */
	public String describe()
	{
		String s = " itemID       : " + getItemId() + "\n";
		s += " orderID      : " + getOrderId() + "\n";
		s += " paymentID    : " + getPaymentId() + "\n";
		s += " shortCode    : " + getShortCode() + "\n";
		s += " message      : " + getMessage() + "\n";
		s += " responseTime : " + getResponseTime() + "\n";
		s += " sendSMS      : " + getSendSms() + "\n";
		s += " randomKey    : " + getRandomKey() + "\n";
		s += " retryCount   : " + getRetryCount() + "\n";
		s += " confirmMsg   : " + getConfirmMsg() + "\n";
		s += " tncMsg       : " + getTncMsg() + "\n";
		return s;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// This order must match readPSMSBillingVO: five strings, two ints, then four strings;
		// changing it here without changing the creator shifts every later value.
		out.writeString(itemId);
		out.writeString(orderId);
		out.writeString(paymentId);
		out.writeString(shortCode);
		out.writeString(message);
		out.writeInt(responseTime);
		out.writeInt(sendSms);
		out.writeString(randomKey);
		out.writeString(retryCount);
		out.writeString(confirmMsg);
		out.writeString(tncMsg);
	}

	public static final Parcelable.Creator CREATOR = new PSMSBillingVOCreator();
}
