/*
 * Holds one prepaid card type's name, code and description, parceled as three strings in that
 * order and rebuilt by PrepaidCardTypeVOCreator through the setters.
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
	private String code = "";
	private String description = "";

	public String getCode() {
		return code;
	}

	public void setName(String arg) {
		name = arg;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(String arg) {
		code = arg;
	}

	public void setDescription(String arg) {
		description = arg;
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
		out.writeString(code);
		out.writeString(description);
	}

	public static final Parcelable.Creator CREATOR = new PrepaidCardTypeVOCreator();
}
