package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Minute chart of a product (GETNCEX): one entry per minute index (idx) with open, high, low,
 * close and volume, the trading ranges ("HHmmHHmm") and the start date.
 */
public class NCData implements Parcelable {
	public String itemCode;
	public String startDate;
	public String startDateOfYear;
	public String startDateOfMonth;
	public String startDateOfDay;
	public int rangeCount;
	public ArrayList<String> range = new ArrayList<String>();
	public ArrayList<Integer> idx = new ArrayList<Integer>();
	public ArrayList<Double> open = new ArrayList<Double>();
	public ArrayList<Double> high = new ArrayList<Double>();
	public ArrayList<Double> low = new ArrayList<Double>();
	public ArrayList<Double> close = new ArrayList<Double>();
	public ArrayList<String> closeText = new ArrayList<String>();
	public ArrayList<Float> volume = new ArrayList<Float>();
	public ArrayList<String> volumeText = new ArrayList<String>();
	public String maxVolumeText;

	public NCData() {
	}

	@SuppressWarnings("unchecked")
	protected NCData(Parcel in) {
		itemCode = in.readString();
		startDate = in.readString();
		startDateOfYear = in.readString();
		startDateOfMonth = in.readString();
		startDateOfDay = in.readString();
		maxVolumeText = in.readString();
		rangeCount = in.readInt();
		range = in.readArrayList(NCData.class.getClassLoader());
		idx = in.readArrayList(NCData.class.getClassLoader());
		open = in.readArrayList(NCData.class.getClassLoader());
		high = in.readArrayList(NCData.class.getClassLoader());
		low = in.readArrayList(NCData.class.getClassLoader());
		close = in.readArrayList(NCData.class.getClassLoader());
		closeText = in.readArrayList(NCData.class.getClassLoader());
		volume = in.readArrayList(NCData.class.getClassLoader());
		volumeText = in.readArrayList(NCData.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(itemCode);
		dest.writeString(startDate);
		dest.writeString(startDateOfYear);
		dest.writeString(startDateOfMonth);
		dest.writeString(startDateOfDay);
		dest.writeString(maxVolumeText);
		dest.writeInt(rangeCount);
		dest.writeList(range);
		dest.writeList(idx);
		dest.writeList(open);
		dest.writeList(high);
		dest.writeList(low);
		dest.writeList(close);
		dest.writeList(closeText);
		dest.writeList(volume);
		dest.writeList(volumeText);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NCData> CREATOR = new Creator<NCData>() {
		@Override
		public NCData createFromParcel(Parcel in) {
			return new NCData(in);
		}

		@Override
		public NCData[] newArray(int size) {
			return new NCData[size];
		}
	};

	/**
	 * Adds the minutes of newer data: a minute already held is replaced, later ones are
	 * appended. The larger maximum volume is kept.
	 */
	public void addData(NCData data) {
		if (data == null || data.idx == null)
			return;
		for (int i = 0; i < data.idx.size(); i++) {
			int position = idx.indexOf(data.idx.get(i));
			if (position < 0) {
				idx.add(data.idx.get(i));
				open.add(get(data.open, i));
				high.add(get(data.high, i));
				low.add(get(data.low, i));
				close.add(get(data.close, i));
				closeText.add(get(data.closeText, i));
				volume.add(get(data.volume, i));
				volumeText.add(get(data.volumeText, i));
			} else {
				set(open, position, get(data.open, i));
				set(high, position, get(data.high, i));
				set(low, position, get(data.low, i));
				set(close, position, get(data.close, i));
				set(closeText, position, get(data.closeText, i));
				set(volume, position, get(data.volume, i));
				set(volumeText, position, get(data.volumeText, i));
			}
		}
		if (data.maxVolumeText != null) {
			try {
				if (maxVolumeText == null || Double.parseDouble(data.maxVolumeText) > Double.parseDouble(maxVolumeText))
					maxVolumeText = data.maxVolumeText;
			} catch (NumberFormatException e) {
				maxVolumeText = data.maxVolumeText;
			}
		}
	}

	private static <T> T get(ArrayList<T> list, int index) {
		return list != null && index < list.size() ? list.get(index) : null;
	}

	private static <T> void set(ArrayList<T> list, int index, T value) {
		while (list.size() <= index)
			list.add(null);
		list.set(index, value);
	}
}
