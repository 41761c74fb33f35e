/*
 * Parses server date strings by trying several patterns in turn and turns them into the display
 * forms the screens use. Every public formatter returns its input unchanged, or "" for null, when
 * it cannot parse it. Each call builds its own SimpleDateFormat, so no instance is shared between
 * threads.
 */
package com.lansano.fly.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server and the screens write them: "yyyy-MM-dd HH:mm" (the server may add ":ss").
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Longest pattern first: parse(String) stops after the pattern and ignores trailing text, so
     * trying "yyyy-MM-dd" first would read "2017-05-12 18:00" as midnight.
     */
    private static final String[] PARSE_FORMATS = {"yyyy-MM-dd HH:mm:ss", FORMAT, "yyyy-MM-dd"};

    public static String getDateTime(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(date);
    }

    /**
     * Null when the text is not a date.
     */
    public static Date strToDate(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        for (String format : PARSE_FORMATS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them into the next year.
                sdf.setLenient(false);
                return sdf.parse(str);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    public static String getCurrentTime() {
        return getDateTime(new Date());
    }

    /**
     * A game's start or end time, e.g. "05月12日 18:00"; text that is no date comes back as it is.
     */
    public static String getActivityTime(String time) {
        Date date = strToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    /**
     * The day part, e.g. "2017-05-12".
     */
    public static String getActivityDate(String time) {
        Date date = strToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "2天前", then the date.
     */
    public static String formatTimeDesc(String time) {
        Date date = strToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        // A date in the future gives a negative diff and so shows "刚刚".
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            // Integer division truncates: 150 minutes gives 150/60 = 2, shown as "2小时前"; 7 or more
            // days fall through to the plain date.
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 7 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * A live stream's start: "今天 18:00", "明天 18:00", else "05月12日 18:00".
     */
    public static String formatZhiboTimeDesc(String time) {
        Date date = strToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        Calendar today = Calendar.getInstance();
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (sameDay(target, today)) {
            return "今天 " + hm;
        }
        // Adding a day rolls over month and year, and sameDay compares year and day of year, so
        // Dec 31 to Jan 1 still shows "明天".
        today.add(Calendar.DAY_OF_MONTH, 1);
        if (sameDay(target, today)) {
            return "明天 " + hm;
        }
        return new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
