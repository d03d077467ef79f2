/*
 * The start of a mobile micro-payment: item id, goods name, amount (kept as the raw string),
 * order and payment ids, merchant id and the image URLs for the gateway's form.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response micro purchase init class
 */
public class InitMicroPurchaseVO implements Parcelable
{
	/**
	 * Several setters are named differently from their fields. setItemName fills goodsName,
	 * setItemPrice fills amount, setMerchantId fills mid and setItemImageUrl fills goodsImage.
	 */
	private String itemId = "";
	private String goodsName = "";
	/**
	 * The amount stays a String and is never parsed, so whatever text the server sent is passed on
	 * as it is.
	 */
	private String amount = "";
	private String orderId = "";
	private String paymentId = "";
	private String mid = "";
	private String productImageUrl = "";
	private String goodsImage = "";

	public InitMicroPurchaseVO()
	{
	}

	/**
	 * Eight strings are read in the order writeToParcel writes them. Inserting a field means
	 * changing both methods at the same position.
	 */
	public InitMicroPurchaseVO(Parcel in)
	{
		itemId = in.readString();
		goodsName = in.readString();
		amount = in.readString();
		orderId = in.readString();
		paymentId = in.readString();
		mid = in.readString();
		productImageUrl = in.readString();
		goodsImage = in.readString();
	}

	public void setItemId(String arg)
	{
		itemId = arg;
	}

	public String getGoodsName()
	{
		return goodsName;
	}

	public void setItemName(String arg)
	{
		goodsName = arg;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setItemPrice(String arg)
	{
		amount = arg;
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

	public String getMid()
	{
		return mid;
	}

	public void setMerchantId(String arg)
	{
		mid = arg;
	}

	public void setProductImageUrl(String arg)
	{
		productImageUrl = arg;
	}

	public String getGoodsImage()
	{
		return goodsImage;
	}

	public void setItemImageUrl(String arg)
	{
		goodsImage = arg;
	}

	/**
	 * Builds one "label : value" line per field, with the labels padded so the colons line up and
	 * each line ending in a newline. A field that was never set shows nothing after its colon.
	 */
	public String getDebugInfo()
	{
		String s = "";
		s += "itemID          : " + itemId + "\n";
		s += "goodsName       : " + goodsName + "\n";
		s += "amount          : " + amount + "\n";
		s += "orderID         : " + orderId + "\n";
		s += "paymentID       : " + paymentId + "\n";
		s += "merchantID      : " + mid + "\n";
		s += "productImageUrl : " + productImageUrl + "\n";
		s += "itemImageUrl    : " + goodsImage + "\n";
		return s;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order must stay identical to the Parcel constructor's reads, from itemId through
	 * goodsImage.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(itemId);
		out.writeString(goodsName);
		out.writeString(amount);
		out.writeString(orderId);
		out.writeString(paymentId);
		out.writeString(mid);
		out.writeString(productImageUrl);
		out.writeString(goodsImage);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild instances from a Parcel or Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new InitMicroPurchaseVOCreator();
}
