/*
 * Rebuilds PrepaidCardTypeVO objects from a Parcel. It reads name, terms URL and card company
 * sequence as three strings, in the order PrepaidCardTypeVO.writeToParcel writes them, and passes
 * each to the matching setter on a fresh object.
 */
package com.sec.android.iap.network.response.vo;

import android.os.Parcel;
import android.os.Parcelable;

class PrepaidCardTypeVOCreator implements Parcelable.Creator
{
	public PrepaidCardTypeVOCreator()
	{
	}

	public PrepaidCardTypeVO readPrepaidCardTypeVO(Parcel in) {
		PrepaidCardTypeVO vo = new PrepaidCardTypeVO();
		vo.setName(in.readString());
		vo.setTermsUrl(in.readString());
		vo.setCardCorpSeq(in.readString());
		return vo;
	}

	public PrepaidCardTypeVO[] createPrepaidCardTypeVOArray(int size) {
		return null;
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return readPrepaidCardTypeVO(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createPrepaidCardTypeVOArray(size);
	}
}
