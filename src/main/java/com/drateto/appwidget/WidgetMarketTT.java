/*
 * Decides whether markets are inside their trading hours and how many minutes remain until the
 * next session. A lazily created singleton reads one widened start/end window per market id from
 * integer array resources, and the marketId methods check an hhmm time against that window. The
 * string overloads instead parse trade-hour ranges, a trade date and a time stamp passed in by the
 * caller, building Asia/Taipei calendars for sessions that cross midnight. Times are hhmm integers
 * and are turned into minutes of the day before any subtraction.
 */
package com.drateto.appwidget;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetMarketTT
{
    public static final String MID_EMG = "6";
    public static final String MID_FUTURE = "3";
    public static final String MID_GLOBAL = "5";
    public static final String MID_HK = "9";
    public static final String MID_OPTION = "4";
    public static final String MID_OTC = "2";
    public static final String MID_SH = "7";
    public static final String MID_SZ = "8";
    public static final String MID_TSE = "1";

    /**
     * Built on the first getInstance call from that call's context and reused afterwards, so the
     * resource windows are read once.
     */
    private static WidgetMarketTT instance;

    /**
     * Each array holds {start, end} in hhmm, as produced by parseTime.
     */
    private int market_tse_tradetime[];
    private int market_otc_tradetime[];
    private int market_future_tradetime[];
    private int market_option_tradetime[];
    private int market_global_tradetime[];
    private int market_emg_tradetime[];
    private int market_sh_tradetime[];
    private int market_sz_tradetime[];
    private int market_hk_tradetime[];

    private WidgetMarketTT(Context context)
    {
        market_tse_tradetime = parseTime(context, R.array.market_tse_tradetime);
        market_otc_tradetime = parseTime(context, R.array.market_otc_tradetime);
        market_future_tradetime = parseTime(context, R.array.market_future_tradetime);
        market_option_tradetime = parseTime(context, R.array.market_option_tradetime);
        market_global_tradetime = parseTime(context, R.array.market_global_tradetime);
        market_emg_tradetime = parseTime(context, R.array.market_emg_tradetime);
        market_sh_tradetime = parseTime(context, R.array.market_sh_tradetime);
        market_sz_tradetime = parseTime(context, R.array.market_sz_tradetime);
        market_hk_tradetime = parseTime(context, R.array.market_hk_tradetime);
    }

    /**
     * date is yyyymmdd and time hhmm, read in Asia/Taipei. clear() zeroes seconds and
     * milliseconds, so calendars compare on whole minutes. Calendar months are zero-based, hence
     * the minus one.
     */
    private Calendar getCalendar(int date, int time, boolean afterOneDay)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        calendar.clear();
        calendar.set(date / 10000, date % 10000 / 100 - 1, date % 100, time / 100, time % 100);
        // Used for the end of an overnight session, which falls on the day after the trade date.
        if(afterOneDay)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    public static WidgetMarketTT getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new WidgetMarketTT(context);
        }

        return instance;
    }

    /**
     * Converts hhmm to minutes since midnight: 1345 gives 13 * 60 + 45 = 825.
     */
    private int getMinutes(int hhmm)
    {
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /**
     * Each comma-separated range is a day digit plus hhmm on both sides: 10845-11345 gives {0,
     * 845, 1345} and 11500-20500 gives {1, 1500, 500}. Column 0 is 0 when both day digits match
     * and 1 when the session ends on another day. Only the first hours ranges are read; fewer
     * ranges throw, and the callers' catch blocks turn that into their fallback results.
     */
    private int[][] getTradeHour(int hours, String hour)
    {
        int[][] tradeHour = new int[hours][3];
        String[] strs = hour.split(",");
        String[] substr;
        for(int i = 0; i < hours; i++)
        {
            substr = strs[i].split("-");
            tradeHour[i][0] = (Integer.parseInt(substr[0].substring(0, 1)) == Integer.parseInt(substr[1].substring(0, 1))) ? 0 : 1;
            tradeHour[i][1] = Integer.parseInt(substr[0].substring(1, substr[0].length()));
            tradeHour[i][2] = Integer.parseInt(substr[1].substring(1, substr[1].length()));
        }
        return tradeHour;
    }

    /**
     * Gives an mmdd update stamp the trade date's year, or the next year when the stamp is in
     * January and earlier than the trade date's mmdd, as when a December session is reported in
     * early January.
     */
    private int getUpdateDate(int updateTime, int date)
    {
        int year = date / 10000;
        if(updateTime < date % 10000 && (updateTime / 100) == 1)
        {
            year++;
        }
        return (year * 10000) + updateTime;
    }

    /**
     * Each resource holds start, end and a margin in hhmm form. The window is widened by the
     * margin on both sides, then corrected because plain arithmetic breaks the minute digits:
     * start 900 with margin 5 gives 895, and minus 40 gives 855; end 1358 plus 5 gives 1363, and
     * plus 40 gives 1403. Results are clamped to 0 and 2359.
     */
    private int[] parseTime(Context context, int resID)
    {
        int[] origin = context.getResources().getIntArray(resID);
        int start = origin[0] - origin[2];
        if(start < 0)  start = 0;
        if(start % 100 >= 60)  start -= 40;
        int end = origin[1] + origin[2];
        if(end % 100 >= 60)  end += 40;
        if(end >= 2400)  end = 2359;

        return new int[] { start, end };
    }

    /**
     * Both branches count toward the table start, so any time at or after the start, even inside
     * the session, waits for the next day's opening. With start 855, time 800 gives 535 - 480 =
     * 55, and time 1400 gives 1440 - 840 + 535 = 1135.
     */
    public int getNextTradeMinutes(String marketId, int time)
    {
        int[] tradeTime = getTradeTime(marketId);
        // A market without a table counts as trading, as in isTradeTime, so there is no wait.
        if(tradeTime == null)  return 0;
        int waitTime = tradeTime[0];

        if(time < tradeTime[0])
        {
            waitTime = getMinutes(tradeTime[0]) - getMinutes(time);
        }
        else
        {
            waitTime = getMinutes(2400) - getMinutes(time);
            waitTime += getMinutes(tradeTime[0]);
        }

        return waitTime;
    }

    /**
     * @param marketId 市場別
     * @return 開始時間和結束時間的陣列
     */
    public int[] getTradeTime(String marketId)
    {
        int[] time = null;

        if(marketId == null)
        {
            time = null;
        }
        else if(marketId.equals(MID_TSE))
        {
            time = market_tse_tradetime;
        }
        else if(marketId.equals(MID_OTC))
        {
            time = market_otc_tradetime;
        }
        else if(marketId.equals(MID_FUTURE))
        {
            time = market_future_tradetime;
        }
        else if(marketId.equals(MID_OPTION))
        {
            time = market_option_tradetime;
        }
        else if(marketId.equals(MID_GLOBAL))
        {
            time = market_global_tradetime;
        }
        else if(marketId.equals(MID_EMG))
        {
            time = market_emg_tradetime;
        }
        else if(marketId.equals(MID_SH))
        {
            time = market_sh_tradetime;
        }
        else if(marketId.equals(MID_SZ))
        {
            time = market_sz_tradetime;
        }
        else if(marketId.equals(MID_HK))
        {
            time = market_hk_tradetime;
        }

        return time;
    }

    /**
     * Inclusive at both ends, so a time equal to the widened start or end counts as trading.
     */
    public boolean isTradeTime(String marketId, int time)
    {
        int[] tradeTime = getTradeTime(marketId);

        // 有取得交易時間, 才判斷是否在交易時間
        if(tradeTime != null)
        {
            return tradeTime[0] <= time && time <= tradeTime[1];
        }

        return true;
    }

    public boolean isTwStock(WidgetSTKData stkData)
    {
        String mid = stkData.getMID();
        return isTwStock(mid);
    }

    /**
     * Returns false when hours, tradeHour or tradeDate is missing or "-", and true when anything
     * fails to parse.
     */
    public boolean isTradeTime(String hours, String tradeHour, String tradeDate, String time)
    {
        String timeStr;
        int updateTime;
        int updateDate;
        int[][] allTradeHour;

        try
        {
            if(hours == null || hours.equals("-") || tradeHour == null || tradeHour.equals("-") ||
                    tradeDate == null || tradeDate.equals("-"))
            {
                return false;
            }

            // The stamp is read as two characters, a separator and two characters at each end.
            // updateTime, from the start, is compared below with the trade date's mmdd, while
            // updateDate, from the end, is used as the hhmm time.
            timeStr = time.substring(0, 5);
            updateTime = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));
            timeStr = time.substring(time.length() - 5);
            updateDate = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

            int hourCount = Integer.parseInt(hours);
            int tradeDay = Integer.parseInt(tradeDate);
            allTradeHour = getTradeHour(hourCount, tradeHour);

            for(int i = 0; i < allTradeHour.length; i++)
            {
                // Same-day session: trading only when the stamp's mmdd equals the trade date's and
                // its hhmm lies inside the range, ends included.
                if(allTradeHour[i][0] == 0)
                {
                    int dateOfMonth = tradeDay % 10000;

                    if(dateOfMonth == updateTime && (allTradeHour[i][1] <= updateDate &&
                            updateDate <= allTradeHour[i][2]))
                    {
                        return true;
                    }
                }
                else
                {
                    // Overnight session: it runs from the start time on the trade date to the end
                    // time on the next day, and the stamp gets a full date before the comparison.
                    // With start 1500 and end 0500, a stamp of 0300 on the following day falls
                    // inside.
                    Calendar startTimeCalendar = getCalendar(tradeDay, allTradeHour[i][1], false);
                    Calendar endTimeCalendar = getCalendar(tradeDay, allTradeHour[i][2], true);
                    int date = getUpdateDate(updateTime, tradeDay);
                    Calendar updateCalendar = getCalendar(date, updateDate, false);

                    if(updateCalendar.compareTo(startTimeCalendar) >= 0 && updateCalendar.compareTo(endTimeCalendar) <= 0)
                    {
                        return true;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any parse failure, such as a stamp shorter than five characters or too few ranges,
            // counts as trading.
            return true;
        }

        return false;
    }

    public boolean isTwStock(String mid)
    {
        // Any id other than MID_GLOBAL, MID_SH, MID_SZ or MID_HK counts, including ids that have
        // no trade-time table.
        return !(mid.equals(MID_GLOBAL) || mid.equals(MID_SH) || mid.equals(MID_SZ) || mid.equals(MID_HK));
    }

    /*
     * Waiting time computed from the trade hours and trade date given by the market data,
     * instead of the fixed table used by getNextTradeMinutes(marketId, time).
     */
    public int getNextTradeMinutes(String hours, String tradeHour, String tradeDate, String time)
    {
        // startTime holds the stamp's leading mmdd number and updateTime its trailing hhmm, the
        // same split as in isTradeTime.
        int startTime = 0;
        int updateTime = 0;
        int waitTime = 0;
        int[][] allTradeHour;

        try
        {
            String timeStr = time.substring(0, 5);
            startTime = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));
            timeStr = time.substring(time.length() - 5);
            updateTime = Integer.parseInt(timeStr.substring(0, 2)) * 100 + Integer.parseInt(timeStr.substring(3, 5));

            // Without trade hours the wait runs to midnight: an update at 2200 gives 1440 - 1320 =
            // 120.
            if(hours == null || hours.equals("-") || tradeHour == null || tradeHour.equals("-"))
            {
                waitTime = getMinutes(2400) - getMinutes(updateTime);
            }
            else
            {
                // eachMarketStart keeps the earliest same-day start seen so far and is the target
                // whenever the wait runs into the next day.
                int eachMarketStart = 0;
                int hourCount = Integer.parseInt(hours);
                // A missing trade date becomes 0, which makes the first range return the wait to
                // the next day's start at once.
                int day = tradeDate != null && !tradeDate.equals("-") ? Integer.parseInt(tradeDate) : 0;
                allTradeHour = getTradeHour(hourCount, tradeHour);

                for(int i = 0; i < allTradeHour.length; i++)
                {
                    if(allTradeHour[i][0] == 0)
                    {
                        if(eachMarketStart == 0 || allTradeHour[i][1] < eachMarketStart)
                        {
                            eachMarketStart = allTradeHour[i][1];
                        }

                        if(day <= 0)
                        {
                            waitTime = getMinutes(2400) - getMinutes(updateTime) + getMinutes(eachMarketStart);
                            break;
                        }

                        // isTrading needs the trade date's mmdd to differ from the stamp's and the
                        // time to fall inside this range. It also leads to a wait until the next
                        // day's earliest start.
                        boolean isTrading = (day % 10000) != startTime
                                && (allTradeHour[i][1] <= updateTime && updateTime <= allTradeHour[i][2]);

                        if(isTrading)
                        {
                            waitTime = getMinutes(2400) - getMinutes(updateTime) + getMinutes(eachMarketStart);
                            break;
                        }

                        // Ranges are checked in order. Before a range's start the wait is to that
                        // start; after its end a next-day wait is noted and the loop goes on. With
                        // ranges 0845-1345 and 1500-1800, an update at 1400 on the trade date
                        // gives 900 - 840 = 60.
                        if(updateTime < allTradeHour[i][1])
                        {
                            waitTime = getMinutes(allTradeHour[i][1]) - getMinutes(updateTime);
                            break;
                        }
                        else if(updateTime > allTradeHour[i][2])
                        {
                            waitTime = getMinutes(2400) - getMinutes(updateTime) + getMinutes(eachMarketStart);
                        }
                    }
                    else
                    {
                        // The first overnight range ends the loop. The wait is to its start today
                        // if the update is earlier, otherwise to its start tomorrow; start 1500
                        // with an update at 0300 gives 900 - 180 = 720.
                        if(day <= 0)
                        {
                            waitTime = getMinutes(2400) - getMinutes(updateTime) + getMinutes(allTradeHour[i][1]);
                            break;
                        }

                        if(updateTime < allTradeHour[i][1])
                        {
                            waitTime = getMinutes(allTradeHour[i][1]) - getMinutes(updateTime);
                            break;
                        }
                        else
                        {
                            waitTime = getMinutes(2400) - getMinutes(updateTime) + getMinutes(allTradeHour[i][1]);
                            break;
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any parse failure reports a wait of 0.
            waitTime = 0;
        }

        return waitTime;
    }
}
