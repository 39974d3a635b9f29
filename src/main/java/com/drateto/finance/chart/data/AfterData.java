/*
 * Keeps after-hours chart rows in parallel growable arrays: one time per row in time_list and
 * mSize string values per row in value_list, with used counting the filled rows. add and addTime
 * append only a time later than the last one and stretch the single Section kept here. They also
 * record a TimeLine whenever the digit group picked by level differs between neighbouring times.
 * changeValue later rewrites an existing row. The ChartData overrides expose all rows as one
 * gap-free section whose indexes map directly to data indexes.
 */
package com.drateto.finance.chart.data;

import com.drateto.finance.chart.ChartData;

import java.util.ArrayList;

/**
 * 盤後資料
 */
public class AfterData extends ChartData {
    /**
     * The one section that getSection returns for any index. The first append sets time_start, and
     * every later accepted append moves time_end and index_end forward.
     */
    private Section section = new Section();
    private ArrayList<TimeLine> timelines = new ArrayList<TimeLine>();

    /**
     * Count of filled rows. Slots at or beyond it in time_list and value_list are spare capacity.
     */
    private int used;
    /**
     * The separator checks read each time's decimal digits as yyyyMMddHHmm, so a time needs at
     * least 10 digits for the Minute case.
     */
    private long[] time_list;
    private String[][] value_list;
    private String mStockId;
    private int mSize;

    public AfterData(Frequency level, String stockId, int size) {
        super(level);
        used = 0;
        mStockId = stockId;
        mSize = size;
        time_list = new long[10];
        // Starts with ten preallocated rows, and each row can already hold size values.
        value_list = new String[10][size];
    }

    /**
     * Grows both arrays together so that a row index names the same slot in each. Example: length
     * 10 and newCapacity 11 give max(21, 11) = 21 slots. The first used rows are copied, and each
     * slot from used upward gets a fresh row of mSize nulls.
     */
    private void checkCapacity(int newCapacity) {
        if (time_list.length < newCapacity) {
            newCapacity = Math.max(time_list.length * 2 + 1, newCapacity);
            long[] time_list = new long[newCapacity];
            System.arraycopy(this.time_list, 0, time_list, 0, used);
            this.time_list = time_list;

            String[][] new_value_list = new String[newCapacity][];
            System.arraycopy(this.value_list, 0, new_value_list, 0, used);
            for (int i = used; i < newCapacity; i++) {
                new_value_list[i] = new String[mSize];
            }
            this.value_list = new_value_list;
        }
    }

    /**
     * Appends a row only when time is later than the section's time_end; an equal or earlier time
     * changes nothing. Capacity is checked first so the write at index used always fits.
     */
    public void add(long time, String[] newValues) {
        checkCapacity(used + 1);
        if (used == 0)
            section.time_start = time;

        if (section.time_end < time) {
            section.time_end = time;
            section.index_end = used;
            time_list[used] = time;
            for (int i = 0; i < mSize; i++) {
                // Values are read from newValues[1] onward, so the array needs mSize + 1 elements.
                // A null array leaves the new row as it was allocated.
                if (newValues != null)
                    value_list[used][i] = newValues[i + 1];
            }
            // The first row has no predecessor, so the check starts at the second row. For
            // example, at Minute level two neighbouring times whose digits 8–9 differ put a
            // TimeLine at the new row's index.
            if (used > 0) {
                // 準備時間分隔線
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
            // Only an accepted time reaches this line, so a rejected time never takes a slot.
            used++;
        }
    }

    @Override
    public void addSection(int indexStart, int indexEnd, long timeStart, long timeEnd) {

    }

    /**
     * Follows the same append and separator rules as add but writes no values, so the row keeps
     * whatever it held.
     */
    public void addTime(long time) {
        checkCapacity(used + 1);
        if (used == 0)
            section.time_start = time;

        if (section.time_end < time) {
            section.time_end = time;
            section.index_end = used;
            time_list[used] = time;
            if (used > 0) {
                // 準備時間分隔線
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
            used++;
        }
    }

    /**
     * Rewrites a row only if index is below used and its stored time equals time; otherwise it
     * does nothing. As in add, newValues[0] is skipped.
     */
    public void changeValue(int index, long time, String... newValues) {
        if (index < used && time_list[index] == time)
            for (int i = 0; i < mSize; i++) {
                value_list[index][i] = newValues[i + 1];
            }
    }

    @Override
    public int findNearDataIndex(int index) {
        // Rows form one continuous section, so a data index is already its own nearest index.
        return index;
    }

    @Override
    public Section getSection(int index) {
        // index is ignored; the single section runs from row 0 to the last appended row.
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

    @Override
    public long getTime(int index) {
        return time_list[index];
    }

    @Override
    public ArrayList<TimeLine> getTimeLineList() {
        return timelines;
    }

    /**
     * Not checked against used. Values never written read as null.
     */
    public String getValue(int index, int line) {
        return value_list[index][line];
    }

    @Override
    public int length() {
        // length and size both return the filled row count, because the single section has no
        // gaps.
        return used;
    }

    @Override
    public int size() {
        return used;
    }

}
