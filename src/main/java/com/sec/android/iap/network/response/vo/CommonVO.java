/*
 * Holds the fields of a parsed network response: the response header's ids and paging counters,
 * the error code and text, item, card, payment-method and purchase lists, an extras map, and nested
 * shop, payment, SMS billing and purchase VOs. Callers fill it through the setters and read it back
 * through the getters. Every field starts at zero, an empty string or null until it is set. It is
 * also Parcelable, but writeToParcel and the Parcel constructor carry only transactionId,
 * errorCode, purchaseId and payment, in that order. Every other field therefore comes back at its default after a trip through a Parcel,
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
	 * transactionId and errorCode are the only scalar fields that writeToParcel carries; totalCount,
	 * startNum, endNum, total and the string fields stay with this object only.
	 */
	private int transactionId = 0;
	private int totalCount = 0;
	private int startNum = 0;
	private int endNum = 0;
	private int total = 0;
	private String responseId = "";
	private String responseName = "";
	private String returnCode = "";
	private int errorCode = 0;
	private String errorString = "";
	/**
	 * userId and emailId start as null, unlike responseId, responseName, returnCode and errorString,
	 * which start empty, so their getters return null until a setter runs.
	 */
	private String userId = null;
	private String emailId = null;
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
	private ArrayList itemList = null;
	private ArrayList purchaseHistory = null;
	private ArrayList paymentMethods = null;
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
		transactionId = in.readInt();
		errorCode = in.readInt();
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

	public void setTransactionId(int arg) {
		transactionId = arg;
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
	 * Set the error string
	 * @param arg Error string
	 */
	public void setErrorString(String arg)
	{
		errorString = arg;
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
	 * Set server response total count
	 * @param arg Server response total count
	 */
	public void setTotalCount(int arg)
	{
		totalCount = arg;
	}

	/**
	 * Set server response id
	 * @param arg Server response id
	 */
	public void setResponseId(String arg)
	{
		responseId = arg;
	}

	/**
	 * Set purchase history ArrayList
	 * @param arg ArrayList of payment VO
	 */
	public void setPurchaseHistory(ArrayList arg)
	{
		purchaseHistory = arg;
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
	 * Set server response start number
	 * @param arg Server response start number
	 */
	public void setStartNum(int arg)
	{
		startNum = arg;
	}

	/**
	 * Set server response name
	 * @param arg Server response name
	 */
	public void setResponseName(String arg)
	{
		responseName = arg;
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
	 * Get purchase history ArrayList
	 * @return ArrayList of payment VO
	 */
	public ArrayList getPurchaseHistory()
	{
		return purchaseHistory;
	}

	/**
	 * Set server response end number
	 * @param arg end number
	 */
	public void setEndNum(int arg)
	{
		endNum = arg;
	}

	/**
	 * Set server response return code
	 * @param arg response return code
	 */
	public void setReturnCode(String arg)
	{
		returnCode = arg;
	}

	/**
	 * Set ArrayList of item VO
	 * @param arg ArrayList of item VO
	 */
	public void setItemList(ArrayList arg)
	{
		itemList = arg;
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
	 * Set error code
	 * @param arg error code
	 */
	public void setErrorCode(int arg)
	{
		errorCode = arg;
	}

	/**
	 * Set user ID
	 * @param arg User ID
	 */
	public void setUserId(String arg)
	{
		// Stores the reference as given, including null, which restores the field's initial value.
		userId = arg;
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
	 * Set email ID
	 * @param arg Email ID
	 */
	public void setEmailId(String arg)
	{
		emailId = arg;
	}

	/**
	 * Get ArrayList of item VO
	 * @return ArrayList of item VO
	 */
	public ArrayList getItemList()
	{
		return itemList;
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
	 * Get user ID
	 * @return User ID
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * Get email ID
	 * @return Email ID
	 */
	public String getEmailId()
	{
		return emailId;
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
	 * Write transaction ID, error code, purchase ID VO and payment VO to the parcel
	 * @param out Parcel to write to
	 * @param flags write flags
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// This order is the contract the Parcel constructor reads back; a field added here must be
		// read at the same point there.
		out.writeInt(transactionId);
		out.writeInt(errorCode);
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
