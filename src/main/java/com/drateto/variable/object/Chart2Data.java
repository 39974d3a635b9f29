/*
 * Holds one chart's price series: parallel per-point lists for prices, volume and date parts, plus
 * the price extremes. It carries this data between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor mirror each other field by field, and CREATOR hands
 * Parcels to that constructor. Each list is sent as a marker int followed by its items, so null
 * lists survive the trip.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Chart2Data implements Parcelable {
	public String itemCode;
	public int count;
	
	public boolean isOnlyClosePrice;
	
	public ArrayList<Double> open;
	public ArrayList<Double> high;
	public ArrayList<Double> low;
	public ArrayList<Double> close;
	public ArrayList<String> closeText;
	
	public ArrayList<Long> volume;
	public long maxVolume;
	
	public ArrayList<String> date;
	
	public ArrayList<String> year;
	public ArrayList<String> month;
	public ArrayList<String> day;
	public ArrayList<String> hour;
	public ArrayList<String> minute;
	
	public double maxPrice;
	public String maxPriceText;
	public double minPrice;
	public String minPriceText;
	
	public ArrayList<Integer> diffYearCount;
	public ArrayList<Integer> diffMonthCount;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.itemCode);
		// The flag travels as byte 1 or 0 and comes back true for any nonzero byte.
		dest.writeByte((byte) (this.isOnlyClosePrice ? 1 : 0));
		dest.writeInt(this.count);
		// Marker rule: -1 means the list was null, and any other value is its size. For example, a
		// null open writes just -1, while a three-item open writes 3 and then the list.
		if (this.open == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.open.size());
			// writeList tags each element with its type, which lets the reader rebuild the Double
			// values.
			dest.writeList(this.open);
		}
		if (this.high == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.high.size());
			dest.writeList(this.high);
		}
		if (this.low == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.low.size());
			dest.writeList(this.low);
		}
		if (this.close == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.close.size());
			dest.writeList(this.close);
		}
		if (this.closeText == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.closeText.size());
			// String lists use writeStringList, so they must be read with readStringList, not
			// readList.
			dest.writeStringList(this.closeText);
		}
		if (this.volume == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.volume.size());
			dest.writeList(this.volume);
		}
		if (this.date == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.date.size());
			dest.writeStringList(this.date);
		}
		if (this.year == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.year.size());
			dest.writeStringList(this.year);
		}
		if (this.month == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.month.size());
			dest.writeStringList(this.month);
		}
		if (this.day == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.day.size());
			dest.writeStringList(this.day);
		}
		if (this.hour == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.hour.size());
			dest.writeStringList(this.hour);
		}
		if (this.minute == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.minute.size());
			dest.writeStringList(this.minute);
		}
		// Write order is fixed; adding or moving a field means changing the Parcel constructor at
		// the same position.
		dest.writeDouble(this.maxPrice);
		dest.writeString(this.maxPriceText);
		dest.writeDouble(this.minPrice);
		dest.writeString(this.minPriceText);
		if (this.diffYearCount == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.diffYearCount.size());
			dest.writeList(this.diffYearCount);
		}
		if (this.diffMonthCount == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(this.diffMonthCount.size());
			dest.writeList(this.diffMonthCount);
		}
	}
	
	/**
	 * Leaves every list null and every number zero, for callers that fill the fields directly.
	 */
	public Chart2Data() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
	 * value.
	 */
	public Chart2Data(Parcel in) {
		this.itemCode = in.readString();
		this.isOnlyClosePrice = in.readByte() != 0;
		this.count = in.readInt();
		// The marker is only compared with -1, so an empty list comes back as an empty list rather
		// than null, and its size is not otherwise used.
		if (in.readInt() != -1) {
			this.open = new ArrayList<Double>();
			// readList appends into the fresh list, taking element types from the tags writeList
			// stored.
			in.readList(this.open, Float.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.high = new ArrayList<Double>();
			in.readList(this.high, Float.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.low = new ArrayList<Double>();
			in.readList(this.low, Float.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.close = new ArrayList<Double>();
			in.readList(this.close, Float.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.closeText = new ArrayList<String>();
			in.readStringList(this.closeText);
		}
		if (in.readInt() != -1) {
			this.volume = new ArrayList<Long>();
			in.readList(this.volume, Long.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.date = new ArrayList<String>();
			in.readStringList(this.date);
		}
		if (in.readInt() != -1) {
			this.year = new ArrayList<String>();
			in.readStringList(this.year);
		}
		if (in.readInt() != -1) {
			this.month = new ArrayList<String>();
			in.readStringList(this.month);
		}
		if (in.readInt() != -1) {
			this.day = new ArrayList<String>();
			in.readStringList(this.day);
		}
		if (in.readInt() != -1) {
			this.hour = new ArrayList<String>();
			in.readStringList(this.hour);
		}
		if (in.readInt() != -1) {
			this.minute = new ArrayList<String>();
			in.readStringList(this.minute);
		}
		// Scalar prices and texts carry no marker; readString returns null for a string written as
		// null.
		this.maxPrice = in.readDouble();
		this.maxPriceText = in.readString();
		this.minPrice = in.readDouble();
		this.minPriceText = in.readString();
		if (in.readInt() != -1) {
			this.diffYearCount = new ArrayList<Integer>();
			in.readList(this.diffYearCount, Integer.class.getClassLoader());
		}
		if (in.readInt() != -1) {
			this.diffMonthCount = new ArrayList<Integer>();
			in.readList(this.diffMonthCount, Integer.class.getClassLoader());
		}
	}
	
	/**
	 * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<Chart2Data> CREATOR = new Creator<Chart2Data>() {
		@Override
		public Chart2Data createFromParcel(Parcel in) {
			return new Chart2Data(in);
		}
		
		@Override
		public Chart2Data[] newArray(int size) {
			return new Chart2Data[size];
		}
	};
}
