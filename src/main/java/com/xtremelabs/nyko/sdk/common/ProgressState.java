/*
 * Lists the progress steps handed to Common.updateProgress and makes them Parcelable by writing
 * each constant's name as a string, which CREATOR reads back through valueOf.
 */
package com.xtremelabs.nyko.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public enum ProgressState implements Parcelable {
	START, START_BLUETOOTH_DISCOVERY, SCAN_FOR_DEVICES, PAIRING_DEVICE, START_DRIVER, FINISH;
	
	public static final Parcelable.Creator<ProgressState> CREATOR = new Parcelable.Creator<ProgressState>() {
		public ProgressState createFromParcel(Parcel in) {
			// A name that matches no constant makes valueOf throw IllegalArgumentException.
			return ProgressState.valueOf(in.readString());
		}

		public ProgressState[] newArray(int size) {
			return new ProgressState[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name());
	}
}
