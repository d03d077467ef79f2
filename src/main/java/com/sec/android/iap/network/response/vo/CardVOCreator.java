/*
 * Rebuilds CardVO objects from a Parcel for the Parcelable framework by reading three strings and
 * passing them to a fresh CardVO's setters.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class CardVOCreator implements Parcelable.Creator {
	public CardVOCreator()
	{
	}

	public CardVO readCardVO(Parcel in)
	{
		CardVO vo = new CardVO();
		// Expects company, company code and image URL in that order; any other write order would put values
		// in the wrong fields.
		vo.setCardCompany(in.readString());
		vo.setCardCompanyCode(in.readString());
		vo.setCardImageUrl(in.readString());
		return vo;
	}

	public CardVO[] createCardVOArray(int size)
	{
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readCardVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createCardVOArray(size);
	}
}
