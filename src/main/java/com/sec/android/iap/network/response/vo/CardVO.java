/*
 * One credit card company the store accepts: its name, its zero-padded company code (read back
 * as the card type) and its image URL.
 */
package com.sec.android.iap.network.response.vo;

/**
 * Network response card class
 */
public class CardVO
{
	private String cardCompany = "";
	private String cardType = "";
	private String cardImageUrl = "";

	public void setCardCompany(String arg)
	{
		cardCompany = arg;
	}

	public String getCardType()
	{
		return cardType;
	}

	public void setCardCompanyCode(String arg)
	{
		cardType = arg;
	}

	public void setCardImageUrl(String arg)
	{
		cardImageUrl = arg;
	}
}
