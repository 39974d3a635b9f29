/*
 * Holds a real-time minute chart for one stock, split into trading sections whose indexes count
 * minutes from the first section's start time. addSection records each section and builds TimeLine
 * separators by formatting each minute's time. modify logs a price and volume per index into
 * lst_info and updates the running price and volume extremes. getInfo and findNearDataIndex
 * binary-search lst_info, so they depend on it staying in ascending index order. length counts
 * indexes from the first to the last section, gaps included, while size counts only indexes inside
 * sections.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RtData extends ChartData {
	public String stockId;
	public String marketType;
	public String type;
	
	public static final int CATEGORY_LIMIT = 1;
	public static final int CATEGORY_UNLIMIT = 2;
	public static final int CATEGORY_MONITOR = 3;
	public static final int CATEGORY_NORMAL = 4;
	public static final int CATEGORY_HALF = 5;
	
	public int category = CATEGORY_NORMAL;
	public String date = "";
	
	public boolean dirty = false;
	public boolean isSequence = false;
	
	public ArrayList<InfoMoment> lst_info = new ArrayList<InfoMoment>();
	/**
	 * Sections in the order addSection received them. getTime and isInside take the first entry as
	 * the start and the last as the end.
	 */
	private ArrayList<Section> lst_section = new ArrayList<Section>();
		
	public double maxLimit = Double.NaN;
	public double maxPrice = Double.NaN;
	public long maxVolume = 0;
	public int minimumFractionDigits = 2;
	public double minLimit = Double.NaN;
	public double minPrice = Double.NaN;
	
	public String sec = "";
	public String secc = "";
	public int sectionSplit = 0;
	
	private ArrayList<TimeLine> timelines = new ArrayList<TimeLine>();
	
	public long totalVolume = 0;
	public boolean volumeVisibility = true;
	public double yClose = 0;
	
	public RtData(String stockId, String marketType, String type){
		super(Frequency.Minute);
		this.stockId = stockId;
		this.marketType = marketType;
		this.type = type;	
	}
	
	@Override
	public void addSection(int index_start, int index_end, long time_start, long time_end) {
		// Adds the section before the loop runs, because getTime below needs the first section's
		// time_start.
		Section section = new Section(index_start, index_end, time_start, time_end);
		lst_section.add(section);
		
		Calendar.getInstance();
		
		long time;
		
		// now starts as "-1", so for the four named levels the first index of every section gets a
		// separator.
		String now = "-1", next = "-1";
		for (int i = section.index_start; i <= section.index_end; i++) {
			time = getTime(i);
			// Unlike the digit-packed times in the other chart data classes, getTime here returns
			// epoch milliseconds, so the time is formatted into yyyyMMddHHmm text before slicing.
			String value = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(time));
			switch (level) {
			case Minute:// 時的時間分隔線
				next = value.substring(8, 10);
				break;
			case Day: // 日的時間分隔線
				next = value.substring(6, 8);
				break;
			case Week: // 月的時間分隔線
				next = value.substring(4, 6);
				break;
			case Month: // 年的時間分隔線
				next = value.substring(0, 4);
				break;
			default:

			}
			// 加入分隔線
			if (!now.equals(next)){
				timelines.add(new TimeLine(i, time));
				now = next;
			}
		}
	}

	@Override
	public int findNearDataIndex(int time) {
		if (lst_info.size() == 0)
			return -1;

		// assume data list is sorted
		int low = 0, high = lst_info.size() - 1;

		// Binary search
		while (high - low > 1) {
			int mid = (high + low) / 2;
			int index = lst_info.get(mid).index;
			if (index > time) {
				high = mid;
			} else if (index < time) {
				low = mid;
			} else
				return index;
		}

		// low is always close-left to target time
		if (Math.abs(( lst_info.get(low).index) - time) < Math.abs(( lst_info.get(high).index)  - time)) {
			return lst_info.get(low).index;
		} else
			return lst_info.get(high).index;
	}

	public int getCategory() {
		// Checked in order: the first code group gives CATEGORY_UNLIMIT, the second gives
		// CATEGORY_MONITOR, and anything else gives CATEGORY_LIMIT. CATEGORY_NORMAL and
		// CATEGORY_HALF are never returned here.
		if (marketType.equalsIgnoreCase("07")
				|| marketType.equalsIgnoreCase("08")
				|| marketType.equalsIgnoreCase("09")
				|| type.equalsIgnoreCase("ZZ"))
			return CATEGORY_UNLIMIT;
		if (marketType.equalsIgnoreCase("03")
				|| marketType.equalsIgnoreCase("04")
				|| marketType.equalsIgnoreCase("05")
				|| marketType.equalsIgnoreCase("06")
				|| type.equalsIgnoreCase("0C")
				|| type.equalsIgnoreCase("0G"))
			return CATEGORY_MONITOR;
		return CATEGORY_LIMIT;
	}

	/**
	 * Returns the entry whose index equals the argument, or else the nearer of the two neighbours
	 * around the search stop. Example: indexes [0, 5, 10] and index 7 end with low=2 (10); the
	 * neighbour 5 is closer, so 5's entry is returned. Returns null when lst_info is empty.
	 */
	public InfoMoment getInfo(int index) {
		if (lst_info == null || lst_info.size() <= 0)
			return null;

		// assume data list is sorted
		InfoMoment result = null;
		int low = 0, high = lst_info.size() - 1;

		// Binary search result
		while (low < high) {
			int mid = (low + high) / 2;
			result = lst_info.get(mid);
			if (result.index > index) {
				high = mid - 1;
			} else if (result.index < index) {
				low = mid + 1;
			} else
				return result;
		}

		// low is always left-close to target index
		result = lst_info.get(low);
		InfoMoment next = result;
		if (result.index > index) {
			if (low != 0)
				next = lst_info.get(low -1);
		} else if (result.index < index) {
			if (low != lst_info.size() - 1)
				next = lst_info.get(low +1);
		} else
			return result;

		// take the closer between left and right
		if (Math.abs(result.index - index) < Math.abs(next.index - index))
			return result;
		else
			return next;
	}

	public InfoMoment getLastInfo() {
		if (lst_info.size() == 0)
			return null;
		return lst_info.get(lst_info.size() - 1);
	}

	@Override
	public Section getSection(int index) {
		return lst_section.get(index);
	}

	@Override
	public int getSectionSize() {
		return lst_section.size();
	}

	@Override
	public int getSectionSplit() {
		return sectionSplit;
	}

	@Override
	public long getTime(int index) {
		if (lst_section == null || lst_section.size() == 0)
			return 0;
		// Each index is one minute after the first section's time_start, so gaps between sections
		// still use index numbers.
		return lst_section.get(0).time_start + index * 60 * 1000;
	}

	@Override
	public ArrayList<TimeLine> getTimeLineList() {
		return timelines;
	}

	public boolean isInside(String year,String month, String day, String hour, String minute) {
		try {
			if (lst_section.size() == 0)
				return false;

			Calendar cal = Calendar.getInstance();
			long time_start = lst_section.get(0).time_start;
			long time_end = lst_section.get(lst_section.size() - 1).time_end;
			cal.clear();
			// Calendar months are zero-based, hence month − 1. A blank or null field becomes 0. A
			// non-numeric field throws, which is caught below and gives false.
			cal.set((year!= null && year.length()>0)?Integer.parseInt(year):0,
					(month!= null && month.length()>0)?Integer.parseInt(month)-1:0,
					(day!= null && day.length()>0)?Integer.parseInt(day):0,
					(hour!= null && hour.length()>0)?Integer.parseInt(hour):0,
					(minute!= null && minute.length()>0)?Integer.parseInt(minute):0);
			long time_target = cal.getTimeInMillis();
			// Both ends are inclusive, spanning the first section's start to the last section's
			// end.
			return (time_start <= time_target && time_target <= time_end)?true:false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int length() {
		if (lst_section == null || lst_section.size() == 0)
			return 0;
		// Includes the gaps between sections. For example, sections 0–9 and 20–29 give 30, while
		// size gives 20.
		return lst_section.get(lst_section.size() - 1).index_end
				- lst_section.get(0).index_start + 1;
	}

	/**
	 * Appends a new entry whenever no entry has this exact index. getInfo's search therefore stays
	 * correct only if callers pass indexes in ascending order.
	 */
	public void modify(int index, long time, double price, long volume) {
		// 記錄最高最低值
		maxPrice = (Double.isNaN(maxPrice) || maxPrice < price) ? price : maxPrice;
		minPrice = (Double.isNaN(minPrice) || minPrice > price) ? price : minPrice;
		maxVolume = (maxVolume < volume) ? volume : maxVolume;

		InfoMoment moment = getInfo(index);
		if (moment == null || moment.index != index)
			lst_info.add(new InfoMoment(index, time, price, volume));
		else {
			moment.time = time;
			moment.price = price;
			moment.volume = volume;
		}
	}

	@Override
	public int size() {
		if (lst_section == null || lst_section.size() == 0)
			return 0;
		int size = 0;
		for (Section section : lst_section)
			size += section.size();
		return size;
	}
}
