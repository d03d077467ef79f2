/*
 * Extends ItemVO with the payment details of a purchase: payment, transaction and key ids, a bank
 * code, a purchase id, a verify URL and a purchase date. Parceling is layered. writeToParcel first
 * lets ItemVO write its own fields and then appends these seven. The Parcel constructor calls
 * super(in) before reading them back in the same order. PaymentVOCreator and CommonVO both rebuild
 * it through that constructor.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response payment class
 */
public class PaymentVO extends ItemVO
{
	private String paymentId = "";
	private String transactionId = "";
	private String paymentKey = "";
	private String bankCode = "";
	private String purchaseId = "";
	private String verifyUrl = "";
	private String orderId = "";
	private String successYn = "";
	private String paymentStatusCd = "";
	/**
	 * purchaseDate has no initializer, so it is zero until it is set or read from a Parcel.
	 */
	private long purchaseDate;

	public PaymentVO()
	{
	}

	public PaymentVO(Parcel in)
	{
		// super(in) must run first because the superclass fields sit at the front of the Parcel,
		// ahead of paymentId.
		super(in);
		paymentId = in.readString();
		// purchaseDate is read second, between paymentId and transactionId, matching its place in
		// writeToParcel.
		purchaseDate = in.readLong();
		transactionId = in.readString();
		paymentKey = in.readString();
		bankCode = in.readString();
		purchaseId = in.readString();
		verifyUrl = in.readString();
	}

	public void setPurchaseDate(long arg)
	{
		purchaseDate = arg;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void setPaymentId(String arg)
	{
		paymentId = arg;
	}

	public String getPaymentId()
	{
		return paymentId;
	}

	public void setTransactionId(String arg)
	{
		transactionId = arg;
	}

	public long getPurchaseDate()
	{
		return purchaseDate;
	}

	public void setPaymentKey(String arg)
	{
		paymentKey = arg;
	}

	public String getPaymentKey()
	{
		return paymentKey;
	}

	public void setBankCode(String arg)
	{
		bankCode = arg;
	}

	public String getPurchaseId()
	{
		return purchaseId;
	}

	public void setPurchaseId(String arg)
	{
		purchaseId = arg;
	}

	public String getVerifyUrl()
	{
		return verifyUrl;
	}

	public void setVerifyUrl(String arg)
	{
		verifyUrl = arg;
	}

	public void setOrderId(String arg)
	{
		orderId = arg;
	}

	public void setSuccessYn(String arg)
	{
		successYn = arg;
	}

	public void setPaymentStatusCd(String arg)
	{
		paymentStatusCd = arg;
	}

	public String getPaymentStatusCd()
	{
		return paymentStatusCd;
	}

	/**
	 * Builds one labelled, newline-ended line per value, starting with the inherited item fields
	 * and ending with paymentId, verifyUrl and the two reserved values.
	 */
	public String describe()
	{
		String s = "itemID          : " + getItemId() + "\n";
		s += "itemName        : " + getItemName() + "\n";
		s += "purchaseDate    : " + getPurchaseDate() + "\n";
		s += "itemPrice       : " + getItemPrice() + "\n";
		s += "itemPriceString : " + getItemPriceString() + "\n";
		s += "currencyUnit    : " + getCurrencyUnit() + "\n";
		s += "itemDesc        : " + getItemDesc() + "\n";
		s += "itemImageUrl    : " + getItemImageUrl() + "\n";
		s += "itemDownloadUrl : " + getItemDownloadUrl() + "\n";
		s += "paymentID       : " + getPaymentId() + "\n";
		s += "verifyUrl       : " + getVerifyUrl() + "\n";
		s += "reserved1       : " + getReserved1() + "\n";
		s += "reserved2       : " + getReserved2() + "\n";
		return s;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		out.writeString(paymentId);
		out.writeLong(purchaseDate);
		out.writeString(transactionId);
		out.writeString(paymentKey);
		out.writeString(bankCode);
		out.writeString(purchaseId);
		out.writeString(verifyUrl);
	}

	public static final Parcelable.Creator CREATOR = new PaymentVOCreator();
}
