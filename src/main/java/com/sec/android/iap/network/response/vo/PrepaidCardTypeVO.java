/*
 * Holds one prepaid card type's name, terms URL and card company sequence, parceled as three
 * strings in that order and rebuilt by PrepaidCardTypeVOCreator through the setters.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Network response prepaid card type class
 */
public class PrepaidCardTypeVO implements Parcelable
{
	private String name = "";
	private String termsUrl = "";
	private String cardCorpSeq = "";

	public String getTermsUrl() {
		return termsUrl;
	}

	public void setName(String arg) {
		name = arg;
	}

	public String getCardCorpSeq() {
		return cardCorpSeq;
	}

	public void setTermsUrl(String arg) {
		termsUrl = arg;
	}

	public void setCardCorpSeq(String arg) {
		cardCorpSeq = arg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns only the name, so any display that calls toString shows the name alone; a null name
	 * set through setName yields null.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(termsUrl);
		out.writeString(cardCorpSeq);
	}

	public static final Parcelable.Creator CREATOR = new PrepaidCardTypeVOCreator();
}
