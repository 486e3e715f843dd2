/*
 * Rebuilds MarkerData objects from a parcel for MarkerData.CREATOR through the protected Parcel
 * constructor, and allocates typed arrays.
 */
package com.calrorix.yellow.entry;

import android.os.Parcel;
import android.os.Parcelable;

final class MarkerDataCreator implements Parcelable.Creator<CallerIdItem.MarkerData> {
    @Override
    public CallerIdItem.MarkerData createFromParcel(Parcel source) {
        return new CallerIdItem.MarkerData(source);
    }

    @Override
    public CallerIdItem.MarkerData[] newArray(int size) {
        return new CallerIdItem.MarkerData[size];
    }
}
