package com.drateto.finance.sqlite.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One custom stock group: its id, name and stocks.
 */
public class StockGroup implements Parcelable {
	public String gid;
	public String groupname;
	public ArrayList<Stockinfo> stkinfos = new ArrayList<Stockinfo>();

	public StockGroup() {
	}

	protected StockGroup(Parcel in) {
		gid = in.readString();
		groupname = in.readString();
		stkinfos = in.createTypedArrayList(Stockinfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gid);
		dest.writeString(groupname);
		dest.writeTypedList(stkinfos);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StockGroup> CREATOR = new Creator<StockGroup>() {
		@Override
		public StockGroup createFromParcel(Parcel in) {
			return new StockGroup(in);
		}

		@Override
		public StockGroup[] newArray(int size) {
			return new StockGroup[size];
		}
	};

	/**
	 * "gid:code1,code2,..." as in the group strings the manager parses.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(gid).append(":");
		for (int i = 0; i < stkinfos.size(); i++) {
			if (i > 0)
				sb.append(",");
			sb.append(stkinfos.get(i).idCode);
		}
		return sb.toString();
	}
}
