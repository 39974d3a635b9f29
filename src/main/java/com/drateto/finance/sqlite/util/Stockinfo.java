package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stock of a custom group, as kept in the group file (JSON through Gson) and in parcels.
 */
public class Stockinfo implements Parcelable {
	public String idCode;
	public String name;
	public String type;
	public String marketType;
	public String soundFlag;
	public String index;
	public String group_type;
	public String uniqueID;
	public String productID;

	public Stockinfo() {
	}

	protected Stockinfo(Parcel in) {
		idCode = in.readString();
		name = in.readString();
		type = in.readString();
		marketType = in.readString();
		soundFlag = in.readString();
		index = in.readString();
		group_type = in.readString();
		uniqueID = in.readString();
		productID = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idCode);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(marketType);
		dest.writeString(soundFlag);
		dest.writeString(index);
		dest.writeString(group_type);
		dest.writeString(uniqueID);
		dest.writeString(productID);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Stockinfo> CREATOR = new Creator<Stockinfo>() {
		@Override
		public Stockinfo createFromParcel(Parcel in) {
			return new Stockinfo(in);
		}

		@Override
		public Stockinfo[] newArray(int size) {
			return new Stockinfo[size];
		}
	};

	@Override
	public String toString() {
		return idCode;
	}
}
