/*
 * Holds one item of an item list: id, name, price, formatted price, currency, description, image
 * and download URLs, two reserved values and the item type. PaymentVO extends it and appends its
 * own fields to the Parcel after these, so the read order here must match writeToParcel.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response item class
 */
public class ItemVO implements Parcelable
{
	private String itemId = "";
	private String itemName = "";
	/**
	 * itemPrice holds the number and itemPriceString its display form. They are set separately and
	 * nothing here keeps them consistent.
	 */
	private double itemPrice = 0;
	private String itemPriceString = "";
	private String currencyUnit = "";
	private String itemDesc = "";
	private String itemImageUrl = "";
	private String itemDownloadUrl = "";
	private String reserved1 = "";
	private String reserved2 = "";
	private String type = "";

	public ItemVO()
	{
	}

	/**
	 * The eleven values are read in writeToParcel's order. Reading the wrong type at any point,
	 * for example the price as a string, misreads every value after it.
	 */
	public ItemVO(Parcel in)
	{
		itemId = in.readString();
		itemName = in.readString();
		// itemPrice is the only non-string value. readDouble here pairs with the writeDouble at
		// the third position of writeToParcel.
		itemPrice = in.readDouble();
		itemPriceString = in.readString();
		currencyUnit = in.readString();
		itemDesc = in.readString();
		itemImageUrl = in.readString();
		itemDownloadUrl = in.readString();
		reserved1 = in.readString();
		reserved2 = in.readString();
		type = in.readString();
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String arg)
	{
		itemId = arg;
	}

	public String getItemName()
	{
		return itemName;
	}

	public void setItemName(String arg)
	{
		itemName = arg;
	}

	public double getItemPrice()
	{
		return itemPrice;
	}

	public void setItemPrice(double arg)
	{
		itemPrice = arg;
	}

	public String getItemPriceString()
	{
		return itemPriceString;
	}

	public void setItemPriceString(String arg)
	{
		itemPriceString = arg;
	}

	public String getCurrencyUnit()
	{
		return currencyUnit;
	}

	public void setCurrencyUnit(String arg)
	{
		currencyUnit = arg;
	}

	public String getItemDesc()
	{
		return itemDesc;
	}

	public void setItemDesc(String arg)
	{
		itemDesc = arg;
	}

	public String getItemImageUrl()
	{
		return itemImageUrl;
	}

	public void setItemImageUrl(String arg)
	{
		itemImageUrl = arg;
	}

	public String getItemDownloadUrl()
	{
		return itemDownloadUrl;
	}

	public void setItemDownloadUrl(String arg)
	{
		itemDownloadUrl = arg;
	}

	public String getReserved1()
	{
		return reserved1;
	}

	public void setReserved1(String arg)
	{
		reserved1 = arg;
	}

	public String getReserved2()
	{
		return reserved2;
	}

	public void setReserved2(String arg)
	{
		reserved2 = arg;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String arg)
	{
		type = arg;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * These eleven writes end with type. Anything a subclass appends comes after this value, so
	 * adding a field here moves where every subclass field sits.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(itemId);
		out.writeString(itemName);
		out.writeDouble(itemPrice);
		out.writeString(itemPriceString);
		out.writeString(currencyUnit);
		out.writeString(itemDesc);
		out.writeString(itemImageUrl);
		out.writeString(itemDownloadUrl);
		out.writeString(reserved1);
		out.writeString(reserved2);
		out.writeString(type);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild an ItemVO. A subclass that appends fields needs
	 * its own CREATOR, or only these eleven values would be read back.
	 */
	public static final Parcelable.Creator CREATOR = new ItemVOCreator();
}
