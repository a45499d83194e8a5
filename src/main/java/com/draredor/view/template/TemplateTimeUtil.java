/*
 * Computes [start, end] millisecond ranges for reporting periods and picks chart bucket sizes and
 * date strings for them. The periods are the previous day, the previous month, days counted back
 * from today, hour windows and a weekday span in the prior week, all built on a default-time-zone
 * lenient Calendar. Each range method returns a two-element array with the start at index 0 and
 * the end at index 1, and truncates times to whole hours or midnights. Several set HOUR_OF_DAY 23
 * and MINUTE 60, so the lenient calendar rolls the end to the next day's midnight. The interval
 * choosers map a span length to a bucket width, and getLineIntervalArray turns the line-chart
 * widths into a unit/count pair. No state is shared between calls.
 */
package com.draredor.view.template;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class TemplateTimeUtil {

    public final static long DAILY_BAR_UNIT_COUNT = 40;

    /**
     * Durations in milliseconds, each built from a smaller one, so ONE_DAY is 1000 * 60 * 60 * 24
     * = 86400000.
     */
    public final static long ONE_SECOND = 1000L;
    public final static long TWO_SECONDS = ONE_SECOND * 2L;
    public final static long FIVE_SECONDS = ONE_SECOND * 5L;
    public final static long TEN_SECONDS = ONE_SECOND * 10L;
    public final static long ONE_MINUTE = ONE_SECOND * 60;
    public final static long FIVE_MINUTES = ONE_MINUTE * 5L;
    public final static long TEN_MINUTES = ONE_MINUTE * 10L;
    public final static long ONE_HOUR = ONE_MINUTE * 60L;
    public final static long FIVE_HOUR = ONE_HOUR * 5L;
    public final static long ONE_DAY = ONE_HOUR * 24L;

    /**
     * Prints sample ranges for the current time; the fourth call passes a time 60 days back to
     * show getMonth relative to a past moment.
     */
    public static void main(String[] args) {
        long currentTime = System.currentTimeMillis();
        printDate(getToday(currentTime));    // 0
        printDate(getToday(currentTime, 3, 2));// 1
        printDate(getWeek(currentTime, 1, 7)); // 2
        printDate(getMonth(currentTime - 60L * ONE_DAY)); // 3
        printDate(getDDay(currentTime, 7, 1)); // 4
    }


    /**
     * Widens the range to whole days. The start becomes 00:00:00.000 of stime's day, and the end
     * becomes the midnight after etime's day, because minute 60 at hour 23 rolls over on a lenient
     * calendar. Example: stime at 10:15 and etime at 14:00 on the same day give that day's 00:00
     * and the next day's 00:00.
     */
    public static long[] getFullTime(long stime, long etime) {
        long[] list = new long[2];

        Calendar scal = Calendar.getInstance();
        scal.setTimeInMillis(stime);
        scal.set(Calendar.HOUR_OF_DAY, 0);
        scal.clear(Calendar.MINUTE);
        scal.clear(Calendar.SECOND);
        scal.clear(Calendar.MILLISECOND);

        Calendar ecal = Calendar.getInstance();
        ecal.setTimeInMillis(etime);
        ecal.set(Calendar.HOUR_OF_DAY, 23);
        ecal.set(Calendar.MINUTE, 60);
        ecal.clear(Calendar.SECOND);
        ecal.clear(Calendar.MILLISECOND);

        list[0] = scal.getTimeInMillis();
        list[1] = ecal.getTimeInMillis();

        return list;
    }

    /**
     * D-step 00:00:00 ~ D-(end-1) 00:00:00
     */
    public static long[] getDDay(long currentTime, int step, int end) {
        long[] list = new long[2];

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        // Anchoring at today's midnight keeps both bounds on whole days. With step 7 and end 1,
        // the start is seven midnights back and the end is today's midnight, covering the last
        // seven full days.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        Calendar r1 = (Calendar) cal.clone();
        r1.add(Calendar.DAY_OF_MONTH, step * -1);

        Calendar r2 = (Calendar) cal.clone();
        // end 1 keeps today's midnight and end 2 moves the end back one day; the two offsets are
        // not compared, so an end larger than step puts the end before the start.
        r2.add(Calendar.DAY_OF_MONTH, end * -1 + 1);

        list[0] = r1.getTimeInMillis();
        list[1] = r2.getTimeInMillis();

        return list;
    }

    /**
     * Returns the whole calendar month before currentTime's month. Example: a moment in April
     * gives March 1 00:00 as start and April 1 00:00 as end.
     */
    public static long[] getMonth(long currentTime) {
        long[] list = new long[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        // The month is subtracted before day 1 is set, so a day-of-month the previous month lacks
        // is clamped first and then replaced by 1 without changing the result.
        calendar.add(Calendar.MONTH, -1);

        Calendar scal = (Calendar) calendar.clone();
        scal.set(Calendar.DAY_OF_MONTH, 1);
        scal.set(Calendar.HOUR_OF_DAY, 0);
        scal.clear(Calendar.MINUTE);
        scal.clear(Calendar.SECOND);
        scal.clear(Calendar.MILLISECOND);

        // Adding a month and subtracting a day lands on the month's last day, and 23:60 then rolls
        // it to the first instant of currentTime's month.
        Calendar ecal = (Calendar) scal.clone();
        ecal.add(Calendar.MONTH, 1);
        ecal.add(Calendar.DAY_OF_MONTH, -1);
        ecal.set(Calendar.HOUR_OF_DAY, 23);
        ecal.set(Calendar.MINUTE, 60);
        ecal.clear(Calendar.SECOND);
        ecal.clear(Calendar.MILLISECOND);

        list[0] = scal.getTimeInMillis();
        list[1] = ecal.getTimeInMillis();

        return list;
    }

    /**
     * Needs at least two elements; prints both bounds with milliseconds in the default time zone.
     */
    public static void printDate(long[] list) {
        System.out.println("start : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(list[0])));
        System.out.println("end : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(list[1])));
    }

    /**
     * Steps back one day first, so the range is the previous calendar day, from its 00:00 up to
     * the following midnight through the 23:60 rollover.
     */
    public static long[] getToday(long currentTime) {
        long[] list = new long[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        Calendar scal = (Calendar) calendar.clone();
        scal.set(Calendar.HOUR_OF_DAY, 0);
        scal.clear(Calendar.MINUTE);
        scal.clear(Calendar.SECOND);
        scal.clear(Calendar.MILLISECOND);

        Calendar ecal = (Calendar) calendar.clone();
        ecal.set(Calendar.HOUR_OF_DAY, 23);
        ecal.set(Calendar.MINUTE, 60);
        ecal.clear(Calendar.SECOND);
        ecal.clear(Calendar.MILLISECOND);

        list[0] = scal.getTimeInMillis();
        list[1] = ecal.getTimeInMillis();

        return list;
    }

    /**
     * Shifts back one calendar day and delegates, so startHour and endHour apply to the previous
     * day.
     */
    public static long[] getYesterDay(long currentTime, int startHour, int endHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return getToday(calendar.getTimeInMillis(), startHour, endHour);
    }

    /**
     * Hour window within currentTime's own day: the start is startHour:00 and the end is
     * endHour:00, with seconds zeroed. The hours are not compared, so main's call with (3, 2)
     * prints an end one hour before the start. An endHour of 24 rolls to the next midnight on the
     * lenient calendar.
     */
    public static long[] getToday(long currentTime, int startHour, int endHour) {
        long[] list = new long[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        Calendar scal = (Calendar) calendar.clone();
        scal.set(Calendar.HOUR_OF_DAY, startHour);
        scal.clear(Calendar.MINUTE);
        scal.clear(Calendar.SECOND);
        scal.clear(Calendar.MILLISECOND);

        Calendar ecal = (Calendar) calendar.clone();
        ecal.set(Calendar.HOUR_OF_DAY, endHour);
        ecal.set(Calendar.MINUTE, 0);
        ecal.clear(Calendar.SECOND);
        ecal.clear(Calendar.MILLISECOND);

        list[0] = scal.getTimeInMillis();
        list[1] = ecal.getTimeInMillis();

        return list;
    }

    public static long[] getWeek(long currentTime, int startDate, int endDate) {
        long[] list = new long[2];

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The calendar then moves back a week,
        // so both offsets are taken from the same weekday last week.
        int currentDate = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        Calendar scal = (Calendar) calendar.clone();
        Calendar ecal = (Calendar) calendar.clone();

        int dist = 0;

        // A start day after the end day means the span wraps past the week boundary, so the start
        // goes one more week back. With (5, 1) on a Wednesday, the start offset is 5 + 1 - 4 - 7 =
        // -5, a Friday, and the end offset is -2, the Monday after it.
        if (startDate > endDate) {
            dist -= 7;
        }

        // startDate + 1 is matched against DAY_OF_WEEK, so 1 means Monday and an endDate of 7
        // reaches the Sunday after Saturday. Example: on a Wednesday (4) with (1, 7), the start is
        // last Wednesday - 2 days, last Monday 00:00. The end is last Wednesday + 4 days, last
        // Sunday, rolled by 23:60 to the following Monday 00:00.
        scal.add(Calendar.DAY_OF_MONTH, startDate + 1 - currentDate + dist);
        scal.set(Calendar.HOUR_OF_DAY, 0);
        scal.clear(Calendar.MINUTE);
        scal.clear(Calendar.SECOND);
        scal.clear(Calendar.MILLISECOND);

        ecal.add(Calendar.DAY_OF_MONTH, endDate + 1 - currentDate);
        ecal.set(Calendar.HOUR_OF_DAY, 23);
        ecal.set(Calendar.MINUTE, 60);
        ecal.clear(Calendar.SECOND);
        ecal.clear(Calendar.MILLISECOND);

        list[0] = scal.getTimeInMillis();
        list[1] = ecal.getTimeInMillis();

        return list;
    }

    /**
     * Picks a line-chart bucket from the span length, with inclusive upper bounds. Up to 5 minutes
     * gives 1 s, up to 5 hours gives 1 min, up to a day gives 5 min, up to a week gives 1 h, and
     * longer spans give 1 day. Example: a 2-hour range gives ONE_MINUTE; a negative span falls
     * into the first branch.
     */
    public static long createLineChartInterval(long stime, long etime) {
        long interval = ONE_DAY;
        long diff = etime - stime;

        if (diff <= FIVE_MINUTES) {
            interval = ONE_SECOND;
        } else if (diff <= FIVE_HOUR) {
            interval = ONE_MINUTE;
        } else if (diff <= ONE_DAY) {
            interval = FIVE_MINUTES;
        } else if (diff <= ONE_DAY * 7) {
            interval = ONE_HOUR;
        } else {
            interval = ONE_DAY;
        }

        return interval;
    }

    /**
     * Turns an interval into a [unit, count] pair such as ["minutes", 5]. Only the five widths
     * createLineChartInterval can return are recognised; any other value yields an empty array.
     */
    public static JSONArray getLineIntervalArray(long interval) {
        JSONArray step = new JSONArray();

        if (interval == ONE_SECOND) {
            step.put("seconds").put(1);
        } else if (interval == ONE_MINUTE) {
            step.put("minutes").put(1);
        } else if (interval == FIVE_MINUTES) {
            step.put("minutes").put(5);
        } else if (interval == ONE_HOUR) {
            step.put("hours").put(1);
        } else if (interval == ONE_DAY) {
            step.put("days").put(1);
        }

        return step;
    }

    /**
     * Bar-chart buckets: up to 30 min gives 1 min, up to 2 h gives 5 min, up to 4 h gives 10 min,
     * up to 6 h gives 30 min, up to 1 day gives 1 h, up to 3 days gives 6 h, and longer spans give
     * 1 day. Example: a 5-hour range gives 30 minutes.
     */
    public static long createBarChartInterval(long stime, long etime) {
        long interval = ONE_DAY;
        long diff = etime - stime;

        if (diff <= ONE_MINUTE * 30) {
            interval = ONE_MINUTE;
        } else if (diff <= ONE_HOUR * 2) {
            interval = FIVE_MINUTES;
        } else if (diff <= ONE_HOUR * 4) {
            interval = TEN_MINUTES;
        } else if (diff <= ONE_HOUR * 6) {
            interval = ONE_MINUTE * 30;
        } else if (diff <= ONE_DAY) {
            interval = ONE_HOUR;
        } else if (diff <= ONE_DAY * 3) {
            interval = ONE_HOUR * 6;
        } else {
            interval = ONE_DAY;
        }

        return interval;
    }

    /* ****************************************************************************
     *  SimpleDateFormat
     * *************************************************************************** */
    public static String formatLong(long time) {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads;
        // output is in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String formatShort(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * pattern uses SimpleDateFormat syntax, and an invalid pattern throws IllegalArgumentException
     * from the constructor.
     */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }


}
