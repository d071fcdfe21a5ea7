/*
 * Parses and formats times, and labels call and chat times as today, yesterday or a date in the
 * default time zone.
 */
package com.tormeria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * 按格式解析时间文本为毫秒，解析失败返回 0
     */
    public static long stringToLong(String time, String format) {
        try {
            // A null time makes parse throw NullPointerException, which is caught like a bad
            // format and returns 0.
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String getTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /**
     * 通话时间：[日期, 时间]，日期为 今天/昨天/yyyy-MM-dd，时间为 HH:mm
     */
    public static String[] getCallTimes(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        Calendar day = Calendar.getInstance();
        String date;
        if (sameDay(cal, day)) {
            date = "今天";
        } else {
            // Stepping the current day back by one handles month and year edges; on the first of a
            // month, yesterday is the last day of the previous month.
            day.add(Calendar.DAY_OF_MONTH, -1);
            date = sameDay(cal, day) ? "昨天" : new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }
        return new String[]{date, new SimpleDateFormat("HH:mm").format(cal.getTime())};
    }

    /**
     * 消息时间：今天只显示 HH:mm，其余为 日期 HH:mm
     */
    public static String getChatTime(long time) {
        String[] arr = getCallTimes(time);
        // A call yesterday at 09:05 gives "昨天 09:05", while one today gives only "09:05".
        return "今天".equals(arr[0]) ? arr[1] : arr[0] + " " + arr[1];
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Year and day of year together identify a single calendar day.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
