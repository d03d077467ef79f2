/*
 * One payment method offered for an item: its type id and display name, the item's name, image,
 * price and formatted price shared by all methods of a reply, and for a credit card the
 * registered card's number, company code and expiry.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response payment method class
 */
public class PaymentMethodVO implements Parcelable
{
	/**
	 * Some setters are named differently from their fields. setPaymentTypeId fills
	 * paymentMethodId, setItemPriceString fills price, and the setRegistered* setters fill the
	 * four card fields.
	 */
	private String paymentMethodId = "";
	private String paymentMethodName = "";
	/**
	 * company has a setter but no getter, so it is only carried through the Parcel.
	 */
	private String company = "";
	private String name = "";
	private String imageUrl = "";
	/**
	 * itemPrice is the numeric price and price is the formatted text. They are set separately and
	 * are not checked against each other.
	 */
	private double itemPrice = 0;
	private String currencyUnit = "";
	private String price = "";
	/**
	 * The four card fields keep "" unless their setRegistered* setters are called.
	 */
	private String cardNumber = "";
	private String cardCompany = "";
	private String expireYear = "";
	private String expireMonth = "";

	public PaymentMethodVO()
	{
	}

	/**
	 * Twelve values are read in writeToParcel's order, with itemPrice as a double in sixth place.
	 * Any change must be made at the same position in both methods, or every later field is
	 * misread.
	 */
	public PaymentMethodVO(Parcel in)
	{
		paymentMethodId = in.readString();
		paymentMethodName = in.readString();
		company = in.readString();
		name = in.readString();
		imageUrl = in.readString();
		itemPrice = in.readDouble();
		currencyUnit = in.readString();
		price = in.readString();
		cardNumber = in.readString();
		cardCompany = in.readString();
		expireYear = in.readString();
		expireMonth = in.readString();
	}

	public String getPaymentMethodId()
	{
		return paymentMethodId;
	}

	public void setPaymentTypeId(String arg)
	{
		paymentMethodId = arg;
	}

	public String getPaymentMethodName()
	{
		return paymentMethodName;
	}

	public void setPaymentMethodName(String arg)
	{
		paymentMethodName = arg;
	}

	public void setCompany(String arg)
	{
		company = arg;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String arg)
	{
		name = arg;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String arg)
	{
		imageUrl = arg;
	}

	public double getItemPrice()
	{
		return itemPrice;
	}

	public void setItemPrice(double arg)
	{
		itemPrice = arg;
	}

	public String getCurrencyUnit()
	{
		return currencyUnit;
	}

	public void setCurrencyUnit(String arg)
	{
		currencyUnit = arg;
	}

	public String getPrice()
	{
		return price;
	}

	public void setItemPriceString(String arg)
	{
		price = arg;
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public void setRegisteredCardNumber(String arg)
	{
		cardNumber = arg;
	}

	public String getCardCompany()
	{
		return cardCompany;
	}

	public void setRegisteredCardCompany(String arg)
	{
		cardCompany = arg;
	}

	public String getExpireYear()
	{
		return expireYear;
	}

	public void setRegisteredCardExpireYear(String arg)
	{
		expireYear = arg;
	}

	public String getExpireMonth()
	{
		return expireMonth;
	}

	public void setRegisteredCardExpireMonth(String arg)
	{
		expireMonth = arg;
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
	 * The write order must match the Parcel constructor: five strings, then the double, then six
	 * strings.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(paymentMethodId);
		out.writeString(paymentMethodName);
		out.writeString(company);
		out.writeString(name);
		out.writeString(imageUrl);
		out.writeDouble(itemPrice);
		out.writeString(currencyUnit);
		out.writeString(price);
		out.writeString(cardNumber);
		out.writeString(cardCompany);
		out.writeString(expireYear);
		out.writeString(expireMonth);
	}

	/**
	 * Parcel uses this static CREATOR to rebuild a PaymentMethodVO from a Parcel or Bundle.
	 */
	public static final Parcelable.Creator CREATOR = new PaymentMethodVOCreator();
}
