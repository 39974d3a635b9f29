package com.drateto.finance.chart.data;

/**
 * An inclusive index range with its start and end times. The no-argument constructor covers index
 * 0 only, so size() is 1.
 */
public class Section {
	public int index_end;
	public int index_start;
	public long time_end;
	public long time_start;

	public Section() {
		index_start = 0;
		index_end = 0;
		time_start = 0;
		time_end = 0;
	}

	public Section(int start, int end,long ts,long te) {
		index_start = start;
		index_end = end;
		time_start=ts;
		time_end=te;
	}

	public boolean isInsideIndex(int value) {
		return index_start <= value && value <= index_end;
	}

	/**
	 * Both ends count, so 3 to 7 gives 5.
	 */
	public int size() {
		return index_end - index_start + 1;
	}
}
