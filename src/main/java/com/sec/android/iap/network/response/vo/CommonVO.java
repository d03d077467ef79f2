/*
 * Holds the fields of a parsed network response: status and paging counters, message texts, item,
 * card and payment-method lists, an extras map, and nested shop, payment, SMS billing and purchase
 * VOs. Callers fill it through the setters and read it back through the getters. Every field
 * starts at zero, an empty string or null until it is set. It is also Parcelable, but
 * writeToParcel and the Parcel constructor carry only status, pageSize, purchaseId and payment, in
 * that order. Every other field therefore comes back at its default after a trip through a Parcel,
 * and CommonVOCreator rebuilds instances through that constructor.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Network response common class
 */
public class CommonVO implements Parcelable
{
	/**
	 * status and pageSize are the only scalar fields that writeToParcel carries; type, count,
	 * page, total and the string fields stay with this object only.
	 */
	private int status = 0;
	private int type = 0;
	private int count = 0;
	private int page = 0;
	private int total = 0;
	private String message = "";
	private String code = "";
	private String title = "";
	private int pageSize = 0;
	private String nextUrl = "";
	/**
	 * orderId and signature start as null, unlike message, code, title and nextUrl, which start
	 * empty, so their getters return null until a setter runs.
	 */
	private String orderId = null;
	private String signature = null;
	/**
	 * The list and map fields are raw types that hold whatever the setters receive; each setter
	 * keeps the caller's reference, so later changes to that list or map show through the getters.
	 */
	private ArrayList items = null;
	private HashMap extras = null;
	private ShopInfoVO shopInfo = null;
	private PaymentVO payment = null;
	private PSMSBillingVO smsBilling = null;
	private PurchaseIdVO purchaseId = null;
	private InitMicroPurchaseVO initMicroPurchase = null;
	private InitInicisItemPurchaseVO initInicisItemPurchase = null;
	private ArrayList cards = null;
	private ArrayList paymentMethods = null;
	private ArrayList prepaidCardTypes = null;
	private ArrayList ownedItems = null;
    private ArrayList extraList = null;

	/**
	 * Construction of CommonVO class
	 */
	public CommonVO()
	{
	}

	/**
	 * Construction of CommonVO class
	 * @param in Parcel param
	 */
	public CommonVO(Parcel in)
	{
		// Reads must follow writeToParcel exactly: two ints, then purchaseId, then payment;
		// reading payment before purchaseId would hand each field the other's data.
		status = in.readInt();
		pageSize = in.readInt();
		// Each nested value is read with its own class's loader so the Parcel can find that
		// class's CREATOR; a null written by writeParcelable reads back as null.
		purchaseId = in.readParcelable(PurchaseIdVO.class.getClassLoader());
		payment = in.readParcelable(PaymentVO.class.getClassLoader());
	}

	/**
	 * Get Purchase ID VO
	 * @return Purchase ID VO
	 */
	public PurchaseIdVO getPurchaseId() {
		return purchaseId;
	}

	public void setStatus(int a) {
		status = a;
	}

	/**
	 * Set Inicis Item Purchase VO
	 * @param arg InitInicisItemPurchaseVO data
	 */
	public void setInitInicisItemPurchase(InitInicisItemPurchaseVO arg)
	{
		initInicisItemPurchase = arg;
	}

	/**
	 * Set Micro Purchase VO
	 * @param arg InitMicroPurchaseVO data
	 */
	public void setInitMicroPurchase(InitMicroPurchaseVO arg)
	{
		initMicroPurchase = arg;
	}

	/**
	 * Set SMS Billing VO
	 * @param arg PSMSBillingVO data
	 */
	public void setSmsBilling(PSMSBillingVO arg)
	{
		smsBilling = arg;
	}

	/**
	 * Set Payment VO
	 * @param arg PaymentVO data
	 */
	public void setPayment(PaymentVO arg)
	{
		payment = arg;
	}

	/**
	 * Set Purchase ID VO
	 * @param arg PurchaseIdVO data
	 */
	public void setPurchaseId(PurchaseIdVO arg)
	{
		purchaseId = arg;
	}

	/**
	 * Set Shop Information VO
	 * @param arg ShopInfoVO data
	 */
	public void setShopInfo(ShopInfoVO arg)
	{
		shopInfo = arg;
	}

	/**
	 * Set the next URL
	 * @param arg Next URL
	 */
	public void setNextUrl(String arg)
	{
		nextUrl = arg;
	}

	/**
	 * Set the user purchased items
	 * @param arg ArrayList of user purchased items
	 */
	public void setOwnedItems(ArrayList arg)
	{
		ownedItems = arg;
	}

	/**
	 * Set extra variables
	 * @param arg HashMap of extra variables
	 */
	public void setExtras(HashMap arg)
	{
		// Null is accepted here, and getExtras then returns null, so callers must check before
		// use.
		extras = arg;
	}

	/**
	 * Get SMS Billing VO
	 * @return SMS Billing VO
	 */
	public PSMSBillingVO getSmsBilling()
	{
		return smsBilling;
	}

	/**
	 * Set server response type
	 * @param arg Server response type
	 */
	public void setType(int arg)
	{
		type = arg;
	}

	/**
	 * Set server response message
	 * @param arg Server response message
	 */
	public void setMessage(String arg)
	{
		message = arg;
	}

	/**
	 * Set Prepaid card type ArrayList
	 * @param arg ArrayList of prepaid card type
	 */
	public void setPrepaidCardTypes(ArrayList arg)
	{
		prepaidCardTypes = arg;
	}

	/**
	 * Get owned item list ArrayList
	 * @return ArrayList of owned items
	 */
	public ArrayList getOwnedItems()
	{
		return ownedItems;
	}

	/**
	 * Set server response count
	 * @param arg Server response count
	 */
	public void setCount(int arg)
	{
		count = arg;
	}

	/**
	 * Set server response code
	 * @param arg Server response code
	 */
	public void setCode(String arg)
	{
		code = arg;
	}

	/**
	 * Set server response card ArrayList
	 * @param arg ArrayList of card VO
	 */
	public void setCards(ArrayList arg)
	{
		cards = arg;
	}

	/**
	 * Get Prepaid card type ArrayList
	 * @return ArrayList of prepaid card type
	 */
	public ArrayList getPrepaidCardTypes()
	{
		return prepaidCardTypes;
	}

	/**
	 * Set server response page
	 * @param arg page
	 */
	public void setPage(int arg)
	{
		page = arg;
	}

	/**
	 * Set server response title
	 * @param arg response title
	 */
	public void setTitle(String arg)
	{
		title = arg;
	}

	/**
	 * Set server response payment method ArrayList
	 * @param arg ArrayList of payment method VO
	 */
	public void setPaymentMethods(ArrayList arg)
	{
		paymentMethods = arg;
	}

	/**
	 * Get Payment VO
	 * @return Payment VO
	 */
	public PaymentVO getPayment()
	{
		return payment;
	}

	/**
	 * Set page size
	 * @param arg page size
	 */
	public void setPageSize(int arg)
	{
		pageSize = arg;
	}

	/**
	 * Set order ID number
	 * @param arg Order ID number
	 */
	public void setOrderId(String arg)
	{
		// Stores the reference as given, including null, which restores the field's initial value.
		orderId = arg;
	}

	/**
	 * Set ArrayList of items
	 * @param arg ArrayList of items VO
	 */
	public void setItems(ArrayList arg)
	{
		items = arg;
	}

	/**
	 * Get ArrayList of card VO
	 * @return ArrayList of card VO
	 */
	public ArrayList getCards()
	{
		return cards;
	}

	/**
	 * Set response signature
	 * @param arg signature
	 */
	public void setSignature(String arg)
	{
		signature = arg;
	}

	/**
	 * Get ArrayList of payment method
	 * @return ArrayList of payment method VO
	 */
	public ArrayList getPaymentMethods()
	{
		return paymentMethods;
	}

	/**
	 * Get ArrayList of items VO
	 * @return ArrayList of items VO
	 */
	public ArrayList getItems()
	{
		return items;
	}

	/**
	 * Get Micro Purchase VO
	 * @return Micro Purchase VO
	 */
	public InitMicroPurchaseVO getInitMicroPurchase()
	{
		return initMicroPurchase;
	}

	/**
	 * Get Order ID
	 * @return Order ID
	 */
	public String getOrderId()
	{
		return orderId;
	}

	/**
	 * Get response signature
	 * @return signature
	 */
	public String getSignature()
	{
		return signature;
	}

	/**
	 * Get Shop Information VO
	 * @return Shop Information VO
	 */
	public ShopInfoVO getShopInfo()
	{
		return shopInfo;
	}

	/**
	 * Get Inicis Item Purchase VO
	 * @return Inicis Item Purchase VO
	 */
	public InitInicisItemPurchaseVO getInitInicisItemPurchase()
	{
		return initInicisItemPurchase;
	}

	/**
	 * Get extra variables HashMap
	 * @return extra variables HashMap
	 */
	public HashMap getExtras()
	{
		return extras;
	}

	/**
	 * Describe contents
	 * @return always 0
	 */
	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * Write status, page size, purchase ID VO and payment VO to the parcel
	 * @param out Parcel to write to
	 * @param flags write flags
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// This order is the contract the Parcel constructor reads back; a field added here must be
		// read at the same point there.
		out.writeInt(status);
		out.writeInt(pageSize);
		// Nested VOs are written with flags 0, not the flags passed in; a null purchaseId or
		// payment is written as a null marker rather than failing.
		out.writeParcelable(purchaseId, 0);
		out.writeParcelable(payment, 0);
	}

	/**
	 * Parcelable creator
	 * @see CommonVOCreator
	 */
	public static final Parcelable.Creator CREATOR = new CommonVOCreator();
}
