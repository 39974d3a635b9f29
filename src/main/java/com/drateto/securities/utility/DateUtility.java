/*
 * Date helpers built on Calendar and SimpleDateFormat. They cover month offsets, year/month/day
 * intervals, range checks that may cross midnight, comparison of Date objects and compact digit
 * strings, and GMT+8 timestamp strings shifted by a caller-supplied offset. Only getToday and
 * getPhoneDateTime fix GMT+8; the rest use the device's default time zone.
 */
package com.drateto.securities.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtility {
    /**
     * 取得n個月後的日期
     *
     * @param n
     * @return Date
     */
    public static Date after(int n) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add pins the day of month, so adding 1 month to Jan 31 gives the last day of
        // February. A negative n goes back in time.
        cal.add(Calendar.MONTH, n);
        return cal.getTime();
    }

    public static String cTrim(String inStr) {
        return (inStr == null) ? "" : inStr.trim();
    }

    /**
     * 計算DateA與DateB中間相隔幾年/幾月/幾日
     *
     * @param dateA .請使用java.util.Date物件
     * @param dateB .請使用java.util.Date物件
     * @param type  .Y (年)M (月) D (日)
     * @return int
     */
    public static int calInterval(Date dateA, Date dateB, String type) {
        Date date1;
        Date date2;
        int dateFlag = 1; // 設定旗標值
        int iYearResult;
        int iMonthResult;
        int iDayResult;
        int iYearDate1;
        int iMonthDate1;
        int iDayDate1;
        int iYearDate2;
        int iMonthDate2;
        int iDayDate2;
        // 判斷日期大小
        if (compareDate(dateA, dateB) > 0) {
            // 若dateA大於dateB,則對調date1,date2
            date1 = dateB;
            // Swapping makes date1 the earlier date, so every branch counts forward. dateFlag
            // restores the sign, so passing the later date first gives a negative result.
            date2 = dateA;
            dateFlag = -1; // 設定旗標值,換日期後依傳入大小判斷進行加/減
        } else {
            date1 = dateA;
            date2 = dateB;
        }
        // 將date1,date2轉換成Calendar
        Calendar gc1 = Calendar.getInstance();
        gc1.setTime(date1);
        iYearDate1 = gc1.get(Calendar.YEAR);
        iMonthDate1 = gc1.get(Calendar.MONTH);
        iDayDate1 = gc1.get(Calendar.DAY_OF_YEAR);
        Calendar gc2 = Calendar.getInstance();
        gc2.setTime(date2);
        iYearDate2 = gc2.get(Calendar.YEAR);
        iMonthDate2 = gc2.get(Calendar.MONTH);
        iDayDate2 = gc2.get(Calendar.DAY_OF_YEAR);
        // Type is matched in either case after trimming, with null treated as "". Any other type
        // returns 0.
        if (cTrim(type).equals("Y") || cTrim(type).equals("y")) {
            iYearResult = iYearDate2 - iYearDate1;
            // A year counts only once the anniversary month and day are reached: the 10th of May
            // to the 9th of May three years later gives 3 - 1 = 2.
            if (iMonthDate2 < iMonthDate1 || (iMonthDate2 == iMonthDate1
                    && gc2.get(Calendar.DAY_OF_MONTH) < gc1.get(Calendar.DAY_OF_MONTH))) {
                iYearResult = iYearResult - 1;
            }
            return iYearResult * dateFlag;//計算年
        } else if (cTrim(type).equals("M") || cTrim(type).equals("m")) {
            // Months compare only year and month, so the 31st of January to the 1st of February
            // counts as 1.
            iMonthResult = (iYearDate2 - iYearDate1) * 12;
            iMonthResult += (iMonthDate2 - iMonthDate1);
            return iMonthResult * dateFlag; //計算月
        } else if (cTrim(type).equals("D") || cTrim(type).equals("d")) {
            int iTmp_Year = iYearDate1;
            // Adds one day to date2's day-of-year for each leap year from date1's year up to, but
            // not including, date2's year, so 365 per year plus these corrections gives the span.
            // For example, Dec 31 of a leap year (day 366) to Jan 1 of the next year gives 365 * 1
            // + (2 - 366) = 1.
            while (iTmp_Year < iYearDate2) {
                if (isLeapYear(iTmp_Year)) {
                    iDayDate2 = iDayDate2 + 1;
                }
                iTmp_Year = iTmp_Year + 1;
            }
            iDayResult = 365 * (iYearDate2 - iYearDate1);
            iDayResult = iDayResult + (iDayDate2 - iDayDate1);//計算日
            return iDayResult * dateFlag;
        } else {
            return 0;
        }
    }

    /**
     * 取得GMT+8時區的時間
     */
    public static Calendar getToday(long diffTime) {
        Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date time = new Date();
        // diffTime is added in milliseconds to the current clock, so -1000 gives a time one second
        // earlier.
        time.setTime(diffTime + System.currentTimeMillis());
        ca.setTime(time);
        return ca;
    }

    /**
     * 判斷是否為閏年
     *
     * @param checkYear - int
     * @return true/false
     */
    private static boolean isLeapYear(int checkYear) {
        //四百整除是閏年 或整除四不整除一百也是閏年
        return (checkYear % 400 == 0) || (checkYear % 4 == 0 && checkYear % 100 != 0);
    }

    /**
     * 檢查targetDate是否在dateA~dateB範圍內
     */
    public static boolean isTimeValidateRange(Date targetDate, Date dateA, Date dateB) {
        Calendar aFromDate = Calendar.getInstance();
        aFromDate.setTime(dateA);
        Calendar aTargetDate = Calendar.getInstance();
        aTargetDate.setTime(targetDate);
        Calendar aToDate = Calendar.getInstance();
        aToDate.setTime(dateB);
        // When dateB is earlier than dateA, the window wraps past midnight. The end moves one day
        // later, and a target before the original end moves too. With 22:00 to 02:00, a target of
        // 01:00 becomes 01:00 the next day and is inside, 23:00 is inside unchanged, and 12:00 is
        // outside.
        int result = aToDate.compareTo(aFromDate);
        if (result < 0) {
            if (aTargetDate.compareTo(aToDate) < 0) {
                // 表示現在時間在隔天
                aTargetDate.add(Calendar.DATE, 1);
            }
            aToDate.add(Calendar.DATE, 1);
        }
        // The range is half-open: a target equal to dateA is inside, and one equal to the possibly
        // shifted end is outside.
        return !(aTargetDate.compareTo(aFromDate) < 0 || aTargetDate.compareTo(aToDate) >= 0);
    }


    /**
     * 比較兩個日期的大小
     *
     * @param fromDate
     * @param toDate
     * @return int
     */
    public static int compareDate(Date fromDate, Date toDate) {
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(fromDate);
        Calendar toCal = Calendar.getInstance();
        toCal.setTime(toDate);
        return fromCal.compareTo(toCal);
    }

    /**
     * @param fromDate 比較日期1
     * @param toDate   比較日期2
     * @return -1表示fromDate<toDate 0 fromDate=toDate 1fromDate>toDate
     * 2表示fromDate錯誤 1也表示toDate錯誤
     */
    public static int compareDate(String fromDate, String toDate) {
        if (android.text.TextUtils.isEmpty(fromDate) && android.text.TextUtils.isEmpty(toDate))
            return 0;//兩個都沒有表示一樣
        else if (android.text.TextUtils.isEmpty(fromDate) && !android.text.TextUtils.isEmpty(toDate))
            return 2;//fromDate錯誤
        else if (!android.text.TextUtils.isEmpty(fromDate) && android.text.TextUtils.isEmpty(toDate))
            return 1;//toDate錯誤
        if (fromDate.equals(toDate)) //字串一樣日期就一樣
            return 0;

        // Both strings are cut to the shorter length, so an 8-digit and a 10-digit value are
        // compared on the date alone. Same-day values then give 0 even when the hour differs.
        int len = Math.min(fromDate.length(), toDate.length());
        fromDate = fromDate.substring(0, len);
        toDate = toDate.substring(0, len);

        SimpleDateFormat formatter;

        String formatString = "yyyyMMdd";
        // The pattern follows the cut length: 10, 12 and 14 add hour, minute and second, and 15 or
        // 17 use the millisecond pattern. Any other length falls back to yyyyMMdd.
        if (fromDate.length() == 10) {
            //yyyyMMddHH
            formatString = "yyyyMMddHH";
        } else if (fromDate.length() == 12) {
            //yyyyMMddHHmm
            formatString = "yyyyMMddHHmm";
        } else if (fromDate.length() == 14) {
            //yyyyMMddHHmmss
            formatString = "yyyyMMddHHmmss";
        } else if (fromDate.length() == 15 || fromDate.length() == 17) {
            //yyyyMMddHHmmssSSS
            formatString = "yyyyMMddHHmmssSSS";
        }

        formatter = new SimpleDateFormat(formatString);
        try {
            return compareDate(formatter.parse(fromDate), formatter.parse(toDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure. String.compareTo returns a character difference, not
        // just -1, 0 or 1.
        return fromDate.compareTo(toDate);
    }

    public static String getPhoneDateTime(long diffTime) {
        return getPhoneDateTime(diffTime, false);
    }

    /**
     * 取得GMT+8時區的時間(yyyyMMddHHmmss)
     *
     * @param diffTime 與系統時間的時間差(毫秒)
     * @param showMillisecond true:回傳包含毫秒的字串
     * @return String
     */
    public static String getPhoneDateTime(long diffTime, boolean showMillisecond) {
        StringBuffer ender = new StringBuffer();
        Calendar ca = null;
        ca = getToday(diffTime);
        ender.delete(0, ender.length());
        ender.append(ca.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1. Each field under 10 gets one leading zero to
        // keep a fixed width.
        if ((ca.get(Calendar.MONTH) + 1) < 10) {
            ender.append("0");
        }
        ender.append(Integer.toString(ca.get(Calendar.MONTH) + 1));
        if (ca.get(Calendar.DATE) < 10) {
            ender.append("0");
        }
        ender.append(Integer.toString(ca.get(Calendar.DATE)));
        if (ca.get(Calendar.HOUR_OF_DAY) < 10) {
            ender.append("0");
        }
        ender.append(ca.get(Calendar.HOUR_OF_DAY));
        if (ca.get(Calendar.MINUTE) < 10) {
            ender.append("0");
        }
        ender.append(ca.get(Calendar.MINUTE));
        if (ca.get(Calendar.SECOND) < 10) {
            ender.append("0");
        }
        ender.append(ca.get(Calendar.SECOND));
        if (showMillisecond) {
            int ms = ca.get(Calendar.MILLISECOND);
            // Milliseconds are padded to three digits, so 5 becomes "005" and 42 becomes "042",
            // making the full string 17 characters.
            if (ms < 10) {
                ender.append("00");
            } else if (ms < 100) {
                ender.append("0");
            }
            ender.append(ms);
        }
        return ender.toString();
    }

    /**
     * 將日期依format格式轉成字串
     *
     * @return String
     */
    public static String formatDate(String strFormat, Date date) {
        // Unlike getPhoneDateTime, this formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        return sdf.format(date);
    }
}
