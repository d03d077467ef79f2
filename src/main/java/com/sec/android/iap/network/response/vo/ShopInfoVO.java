/*
 * Keeps the shop settings from a response: shop id, server URL, MCC and three currency formatting
 * flags. The flags arrive as strings and become booleans after parsing with IapUtils.parseIntSafe.
 * describe prints all six values for logging. This class is not Parcelable.
 */
package com.sec.android.iap.network.response.vo;

import com.sec.android.iap.util.IapUtils;

/**
 * Network response for Shop information class
 */
public class ShopInfoVO
{
	private String shopId = "";
	private String serverUrl = "";
	private String mcc = "";
	private boolean currencyUnitPrecedes = false;
	private boolean currencyUnitHasPenny = false;
	private boolean currencyUnitDivision = false;

	public String getMcc()
	{
		return mcc;
	}

	public void setMcc(String arg)
	{
		mcc = arg;
	}

	public String getShopId()
	{
		return shopId;
	}

	public void setShopId(String arg)
	{
		shopId = arg;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	public void setServerUrl(String arg)
	{
		serverUrl = arg;
	}

	/**
	 * Sets the flag only when the parsed value is 1; any other value leaves it unchanged, so once
	 * true it stays true for this object. For example, "1" followed by "0" leaves it true.
	 */
	public void setCurrencyUnitPrecedes(String arg)
	{
		int i = IapUtils.parseIntSafe(arg);
		if (i == 1) {
			currencyUnitPrecedes = true;
		}
	}

	public boolean getCurrencyUnitPrecedes() {
		return currencyUnitPrecedes;
	}

	public void setCurrencyUnitHasPenny(String arg) {
		int i = IapUtils.parseIntSafe(arg);
		if (i == 1) {
			currencyUnitHasPenny = true;
		}
	}

	public boolean getCurrencyUnitHasPenny() {
		return currencyUnitHasPenny;
	}

	public void setCurrencyUnitDivision(String arg) {
		int i = IapUtils.parseIntSafe(arg);
		if (i == 1) {
			currencyUnitDivision = true;
		}
	}

	public boolean getCurrencyUnitDivision() {
		return currencyUnitDivision;
	}

	public String describe() {
		String s = "";
		s = s + "mShopId               : " + shopId + "\n";
		s = s + "mServerURL            : " + serverUrl + "\n";
		s = s + "mMcc                  : " + mcc + "\n";
		s = s + "mCurrencyUnitPrecedes : " + currencyUnitPrecedes + "\n";
		s = s + "mCurrencyUnitHasPenny : " + currencyUnitHasPenny + "\n";
		s = s + "mCurrencyUnitDivision : " + currencyUnitDivision;
		return s;
	}
}
