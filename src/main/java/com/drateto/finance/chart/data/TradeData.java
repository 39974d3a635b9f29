/*
 * Stores an open/close/high/low/volume series in parallel growable arrays, one slot per time, with
 * used counting the filled slots. add either refreshes the last bar at the same time or appends a
 * later one. When appending, it stretches the single Section and adds a TimeLine whenever the
 * digit group chosen by level changes between neighbouring times. The getters give raw numbers or
 * df-formatted text, with a placeholder for indexes outside 0 to used − 1. setDigitShown swaps the
 * formatter that the *Str getters use.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TradeData extends ChartData {
  private Section section = new Section();
  private ArrayList<TimeLine> timelines = new ArrayList<TimeLine>();

  private int used;
  /**
   * Times whose decimal digits are read as yyyyMMddHHmm. getShortTimeString also accepts 8-digit
   * yyyyMMdd values.
   */
  private long[] time_list;
  private String mStockId;

  private double[] open_list;
  private double[] close_list;
  private double[] hi_list;
  private double[] low_list;
  private long[] volume_list;
  /**
   * Starts as "#.##" limited to the constructor's digit count. setDigitShown replaces it with a
   * fixed-width pattern.
   */
  private DecimalFormat df = new DecimalFormat("#.##");
  private boolean timeFormatIsDate;
  private SimpleDateFormat sdf;
  public byte[] pureData;
  private int digitShown = 2;
  public String type = "";

  public TradeData(Frequency level, String stockId, int digit) {
    super(level);
    used = 0;
    mStockId = stockId;
    df.setMaximumFractionDigits(digit);
    time_list = new long[10];
    open_list = new double[10];
    close_list = new double[10];
    hi_list = new double[10];
    low_list = new double[10];
    volume_list = new long[10];

    // Minute and Day bars are labelled by clock time, Week and Month bars by date.
    // getShortTimeString relies on timeFormatIsDate.
    switch (this.level) {
      case Minute:
      case Day:
        sdf = new SimpleDateFormat("HH:mm");
        timeFormatIsDate = false;
        break;
      case Week:
      case Month:
        sdf = new SimpleDateFormat("MM/dd");
        timeFormatIsDate = true;
        break;
    }
  }

  /**
   * Grows when used + gap would reach the end, so at least one spare slot always remains. Example:
   * length 10, used 9 and gap 1 give max(22, 10) = 22. Each array is copied up to used so a slot
   * index matches across all six.
   */
  private void checkCapacity(int gap) {
    if (used + gap >= time_list.length) {
      int newCapacity = Math.max((time_list.length + 1) * 2, used + gap);
      long[] time_list = new long[newCapacity];
      System.arraycopy(this.time_list, 0, time_list, 0, used);
      this.time_list = time_list;

      double[] open_list = new double[newCapacity];
      System.arraycopy(this.open_list, 0, open_list, 0, used);
      this.open_list = open_list;

      double[] close_list = new double[newCapacity];
      System.arraycopy(this.close_list, 0, close_list, 0, used);
      this.close_list = close_list;

      double[] hi_list = new double[newCapacity];
      System.arraycopy(this.hi_list, 0, hi_list, 0, used);
      this.hi_list = hi_list;

      double[] low_list = new double[newCapacity];
      System.arraycopy(this.low_list, 0, low_list, 0, used);
      this.low_list = low_list;

      long[] volume_list = new long[newCapacity];
      System.arraycopy(this.volume_list, 0, volume_list, 0, used);
      this.volume_list = volume_list;
    }
  }

  /**
   * Cases are chosen by time against time_end. An equal time with volume at least the stored
   * volume overwrites the last bar. A later time appends a new bar. Any other call leaves the data
   * unchanged.
   */
  public void add(long time, double open, double close, double hi, double low, long volume) {
    checkCapacity(1);
    if (used == 0)
      section.time_start = time;

    // Volume only rises within one bar, so a lower volume for the same time is treated as older
    // data and ignored.
    if (section.time_end == time && (volume >= volume_list[used - 1])) {
      open_list[used - 1] = open;
      close_list[used - 1] = close;
      hi_list[used - 1] = hi;
      low_list[used - 1] = low;
      volume_list[used - 1] = volume;
    }

    if (section.time_end < time) {
      section.time_end = time;
      section.index_end = used;
      time_list[used] = time;
      open_list[used] = open;
      close_list[used] = close;
      hi_list[used] = hi;
      low_list[used] = low;
      volume_list[used] = volume;
      // From the second bar on, separators compare the digit group picked by level. For example,
      // Week compares digits 4–5 and adds a TimeLine when the month changes.
      if (used > 0) {
        String pre;
        String cur;
        switch (level) {
          case Minute: // 時的時間分隔線
            pre = String.valueOf(time_list[used - 1]).substring(8, 10);
            cur = String.valueOf(time_list[used]).substring(8, 10);
            break;
          case Day: // 日的時間分隔線
            pre = String.valueOf(time_list[used - 1]).substring(6, 8);
            cur = String.valueOf(time_list[used]).substring(6, 8);
            break;
          case Week: // 月的時間分隔線
            pre = String.valueOf(time_list[used - 1]).substring(4, 6);
            cur = String.valueOf(time_list[used]).substring(4, 6);
            break;
          case Month: // 年的時間分隔線
            pre = String.valueOf(time_list[used - 1]).substring(0, 4);
            cur = String.valueOf(time_list[used]).substring(0, 4);
            break;
          default:
            pre = "-1";
            cur = "-1";
        }
        // 加入分隔線
        if (!pre.equals(cur))
          timelines.add(new TimeLine(used, time));
      }
      // Only appends advance used; same-time refreshes stay on the last slot.
      used++;
    }
  }

  @Override
  public void addSection(int indexStart, int indexEnd, long timeStart, long timeEnd) {

  }

  /**
   * Writes every field at index without comparing it to used or updating the section or timelines.
   * Callers must pass an index already filled by add.
   */
  public void change(int index, long time, double open, double close, double hi, double low, long volume) {
    time_list[index] = time;
    open_list[index] = open;
    close_list[index] = close;
    hi_list[index] = hi;
    low_list[index] = low;
    volume_list[index] = volume;
  }

  @Override
  public int findNearDataIndex(int index) {
    return index;
  }

  /**
   * Index 0 to used − 1 returns the stored value; anything else returns 0. The other numeric
   * getters follow the same rule.
   */
  public double getClose(int index) {
    if (index < 0 || index >= used || close_list == null)
      return 0;
    else
      return close_list[index];
  }

  /**
   * Index 0 to used − 1 returns the value formatted by df; anything else returns "--". The other
   * *Str getters follow the same rule.
   */
  public String getCloseStr(int index) {
    if (index < 0 || index >= used || close_list == null)
      return "--";
    else
      return df.format(close_list[index]);
  }

  public double getHi(int index) {
    if (index < 0 || index >= used || hi_list == null)
      return 0;
    else
      return hi_list[index];
  }

  public String getHiStr(int index) {
    if (index < 0 || index >= used || hi_list == null)
      return "--";
    else
      return df.format(hi_list[index]);
  }

  public double getLow(int index) {
    if (index < 0 || index >= used || low_list == null)
      return 0;
    else
      return low_list[index];
  }

  public String getLowStr(int index) {
    if (index < 0 || index >= used || low_list == null)
      return "--";
    else
      return df.format(low_list[index]);
  }

  public double getOpen(int index) {
    if (index < 0 || index >= used || open_list == null)
      return 0;
    else
      return open_list[index];
  }

  public String getOpenStr(int index) {
    if (index < 0 || index >= used || open_list == null)
      return "--";
    else
      return df.format(open_list[index]);
  }

  @Override
  public Section getSection(int index) {
    return section;
  }

  @Override
  public int getSectionSize() {
    return 1;
  }

  @Override
  public int getSectionSplit() {
    return 0;
  }

  /**
   * Pads an 8-digit date with "0000" so the hour and minute slices exist. Week and Month give
   * MM/dd, and the other levels give HH:mm.
   */
  public String getShortTimeString(int index) {
    if (index < 0 || index >= used)
      return "";

    String time = String.valueOf(time_list[index]);
    if (time.length() == 8)
      time = time + "0000";

    if (timeFormatIsDate)
      return time.substring(4, 6) + "/" + time.substring(6, 8);
    else
      return time.substring(8, 10) + ":" + time.substring(10, 12);
  }

  @Override
  public long getTime(int index) {
    if (index < 0 || index >= used)
      return 0;
    else
      return time_list[index];
  }

  @Override
  public ArrayList<TimeLine> getTimeLineList() {
    return timelines;
  }

  public long getVolume(int index) {
    if (index < 0 || index >= used || volume_list == null)
      return 0;
    else
      return volume_list[index];
  }

  public String getVolumeStr(int index) {
    // Zero volume also yields an empty string, so empty bars show no volume label.
    if (index < 0 || index >= used || volume_list == null || volume_list[index] == 0)
      return "";
    else
      return Long.toString(volume_list[index]);
  }

  @Override
  public int length() {
    return used;
  }

  /**
   * 0 gives an integer pattern, a positive n gives "0." followed by n zeros (3 gives "0.000"), and
   * a negative value falls back to two decimals.
   */
  public void setDigitShown(int digit) {
    this.digitShown = digit;
    if (digit == 0) {
      this.df = new DecimalFormat("0");
    } else {
      if (this.digitShown > 0) {
        String digits = "0.";
        for (int i = 0; i < this.digitShown; i++) {
          digits += "0";
        }
        this.df = new DecimalFormat(digits);
      } else {
        this.df = new DecimalFormat("0.00");
      }
    }
  }

  @Override
  public int size() {
    return used;
  }

}
