/*
 * Stand-in for the maker's utility library, which no registry serves.
 */
package com.meevii.library.base;

import java.util.Calendar;

public class DateUtil {
    /** Whether the time falls on today's calendar date. */
    public static boolean isInToday(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
