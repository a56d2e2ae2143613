/*
 * Rebuilds a ConverRequest.ConverSubItem from a Parcel by reading name and then value; the writing
 * side must write the two strings in that same order or the fields swap.
 */
package com.elvevik.gou.request;

import android.os.Parcel;
import android.os.Parcelable;

final class ConverSubItemCreator implements Parcelable.Creator<ConverRequest.ConverSubItem> {
	@Override
	public ConverRequest.ConverSubItem createFromParcel(Parcel parcel) {
		ConverRequest.ConverSubItem item = new ConverRequest.ConverSubItem();
		item.name = parcel.readString();
		item.value = parcel.readString();
		return item;
	}

	@Override
	public ConverRequest.ConverSubItem[] newArray(int size) {
		return new ConverRequest.ConverSubItem[size];
	}
}
