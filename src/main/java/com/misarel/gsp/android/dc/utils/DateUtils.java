/*
 * The five minutes on each side of midnight, local time. The heartbeat runs every five minutes,
 * so exactly one heartbeat falls in each range: the last one of a day and the first of the next.
 */
package com.misarel.gsp.android.dc.utils;

import java.util.Calendar;

public class DateUtils {

    private static final int RANGE_MINUTES = 5;

    /**
     * In the last five minutes of the day.
     */
    public static boolean isEndOfDay() {
        return minuteOfDay() >= 24 * 60 - RANGE_MINUTES;
    }

    /**
     * In the first five minutes of the day.
     */
    public static boolean isStartOfDay() {
        return minuteOfDay() < RANGE_MINUTES;
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }
}
