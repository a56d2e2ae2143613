/*
 * Parcelable creator that rebuilds SlidingMenu.SavedState objects from a Parcel; the untyped
 * createFromParcel and newArray overrides only delegate to the typed helpers below.
 */
package com.elvevik.gou.slidingactivity;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    public SlidingMenu.SavedState createSavedState(Parcel parcel) {
        return new SlidingMenu.SavedState(parcel);
    }

    public SlidingMenu.SavedState[] createSavedStateArray(int i) {
        return new SlidingMenu.SavedState[i];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return createSavedState(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createSavedStateArray(size);
    }
}
