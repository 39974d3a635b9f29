package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of the smart stock picking: its title and id.
 */
public class SmartFace implements Parcelable {
	public String grouptitle;
	public String uniqueId;

	public SmartFace() {
	}

	protected SmartFace(Parcel in) {
		grouptitle = in.readString();
		uniqueId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(grouptitle);
		dest.writeString(uniqueId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SmartFace> CREATOR = new Creator<SmartFace>() {
		@Override
		public SmartFace createFromParcel(Parcel in) {
			return new SmartFace(in);
		}

		@Override
		public SmartFace[] newArray(int size) {
			return new SmartFace[size];
		}
	};
}
