package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Minute chart of a product (GETNCEX): one entry per minute index (idx) with open, high, low,
 * close and volume, the trading ranges ("HHmmHHmm") and the start date.
 */
public class NCData {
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
