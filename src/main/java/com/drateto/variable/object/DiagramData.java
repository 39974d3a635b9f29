/*
 * Holds one chart's series data, with public arrays of open, high, low and close prices, volumes
 * and year-to-minute strings plus three extra string arrays, along with scalar summaries such as
 * peak and average volume, highest high and lowest low. It lets Android pass this data between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle every field in
 * the same order and with the same type, because a parcel stores values by position only. CREATOR
 * is how Android rebuilds an instance from a parcel.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 畫圖用物件資料
 */
public class DiagramData implements Parcelable {
	public String idCode;

	public String dataType;
	
	public boolean isOnlyClose;

	public int total;

	public int idx;

	public int count;

	public int scale;

	public double[] open;

	public double[] hi;

	public double[] low;

	public double[] close;

	public double maxDeal = 0;

	public long maxVol = 0l;

	public double avgVol = 0;

	public double maxHi = 0;

	public double minLow = 0;

	public long[] volume;

	public String[] year;

	public String[] month;

	public String[] day;

	public String[] hour;

	public String[] minute;

	public String[] data1;

	public String[] data2;
	
	public String[] dataRange;

	/** 盤後類型 */
	public String afterHoursType;

	public boolean isFractionStyle;

	public String denominator;

	@Override
	public int describeContents(){
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		// Order here is the wire format: the constructor below reads the same sequence, so adding,
		// removing or moving a field needs the same change in both places or every later value
		// lands in the wrong field.
		dest.writeString(idCode);
		dest.writeString(dataType);
		dest.writeInt(total);
		dest.writeInt(idx);
		dest.writeInt(count);

		// Each array is preceded by its length, or -1 when it is null, so the reader can allocate
		// an array of exactly that size before filling it; a five-element year array, for example,
		// writes 5 first.
		dest.writeInt(year == null ? -1 : year.length);
		dest.writeStringArray(year);

		dest.writeInt(month == null ? -1 : month.length);
		dest.writeStringArray(month);

		dest.writeInt(day == null ? -1 : day.length);
		dest.writeStringArray(day);

		dest.writeInt(hour == null ? -1 : hour.length);
		dest.writeStringArray(hour);

		dest.writeInt(minute == null ? -1 : minute.length);
		dest.writeStringArray(minute);

		dest.writeInt(open == null ? -1 : open.length);
		dest.writeDoubleArray(open);

		dest.writeInt(hi == null ? -1 : hi.length);
		dest.writeDoubleArray(hi);

		dest.writeInt(low == null ? -1 : low.length);
		dest.writeDoubleArray(low);

		dest.writeInt(close == null ? -1 : close.length);
		dest.writeDoubleArray(close);

		dest.writeInt(volume == null ? -1 : volume.length);
		dest.writeLongArray(volume);

		dest.writeDouble(maxDeal);
		dest.writeLong(maxVol);
		dest.writeDouble(avgVol);
		dest.writeDouble(maxHi);
		dest.writeDouble(minLow);

		dest.writeString(afterHoursType);

		dest.writeInt(data1 == null ? -1 : data1.length);
		dest.writeStringArray(data1);

		dest.writeInt(data2 == null ? -1 : data2.length);
		dest.writeStringArray(data2);

		dest.writeInt(dataRange == null ? -1 : dataRange.length);
		dest.writeStringArray(dataRange);

		dest.writeString(denominator);
		// Booleans go out as one byte, 1 for true and 0 for false; the reader treats any nonzero
		// byte as true.
		dest.writeByte((byte) (isFractionStyle?1:0));
		dest.writeInt(scale);

		dest.writeByte((byte) (isOnlyClose?1:0));
	}

	/**
	 * The no-argument constructor leaves arrays null and summary numbers at zero, for callers that
	 * fill the fields themselves.
	 */
	public DiagramData(){
	}

	public DiagramData(Parcel in){
		idCode = in.readString();
		dataType = in.readString();
		total = in.readInt();
		idx = in.readInt();
		count = in.readInt();

		// A single length variable is reused for each array in turn, read just before that array's
		// contents.
		int nSize = in.readInt();
		if(nSize == -1){
			year = null;
		}else{
			year = new String[nSize];
			in.readStringArray(year);
		}

		nSize = in.readInt();
		if(nSize == -1){
			month = null;
		}else{
			month = new String[nSize];
			in.readStringArray(month);
		}

		nSize = in.readInt();
		if(nSize == -1){
			day = null;
		}else{
			day = new String[nSize];
			in.readStringArray(day);
		}

		nSize = in.readInt();
		if(nSize == -1){
			hour = null;
		}else{
			hour = new String[nSize];
			in.readStringArray(hour);
		}

		nSize = in.readInt();
		if(nSize == -1){
			minute = null;
		}else{
			minute = new String[nSize];
			in.readStringArray(minute);
		}

		nSize = in.readInt();
		if(nSize == -1){
			open = null;
		}else{
			open = new double[nSize];
			in.readDoubleArray(open);
		}

		nSize = in.readInt();
		if(nSize == -1){
			hi = null;
		}else{
			hi = new double[nSize];
			in.readDoubleArray(hi);
		}

		nSize = in.readInt();
		if(nSize == -1){
			low = null;
		}else{
			low = new double[nSize];
			in.readDoubleArray(low);
		}

		nSize = in.readInt();
		if(nSize == -1){
			close = null;
		}else{
			close = new double[nSize];
			in.readDoubleArray(close);
		}

		nSize = in.readInt();
		if(nSize == -1){
			volume = null;
		}else{
			volume = new long[nSize];
			in.readLongArray(volume);
		}

		maxDeal = in.readDouble();
		maxVol = in.readLong();
		avgVol = in.readDouble();
		maxHi = in.readDouble();
		minLow = in.readDouble();

		afterHoursType = in.readString();

		nSize = in.readInt();
		if(nSize == -1){
			data1 = null;
		}else{
			data1 = new String[nSize];
			in.readStringArray(data1);
		}

		nSize = in.readInt();
		if(nSize == -1){
			data2 = null;
		}else{
			data2 = new String[nSize];
			in.readStringArray(data2);
		}

		nSize = in.readInt();
		if(nSize == -1){
			dataRange = null;
		}else{
			dataRange = new String[nSize];
			in.readStringArray(dataRange);
		}

		denominator = in.readString();
		isFractionStyle = in.readByte()!=0;
		scale = in.readInt();

		isOnlyClose = in.readByte()!=0;
	}

	public static final Creator<DiagramData> CREATOR = new Creator<DiagramData>(){
		@Override
		public DiagramData createFromParcel(Parcel in){
			return new DiagramData(in);
		}

		@Override
		public DiagramData[] newArray(int size){
			return new DiagramData[size];
		}
	};
}
