/*
 * Checks DateUtil.formatLiveStartEndTime on three ranges built by at() in the default time zone.
 * at() clears the calendar first, so seconds and milliseconds are zero.
 */
package com.ralriro.tool;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The live lesson's start-end line: the year shows only when a range leaves the current year. */
public class DateUtilTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at 0, so month 3 becomes index 2.
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void liveTimeDropsTheYearOnlyWithinTheCurrentYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A range within one day shows one date and joins the hours with no spaces. A range
        // crossing days repeats the date and uses " - ". A range outside the current year adds the
        // year to both ends. Hours are not zero-padded, but month and day are.
        assertEquals("03月04日 9:05-10:30",
                DateUtil.formatLiveStartEndTime(at(year, 3, 4, 9, 5), at(year, 3, 4, 10, 30)));
        assertEquals("03月04日 9:05 - 03月05日 10:00",
                DateUtil.formatLiveStartEndTime(at(year, 3, 4, 9, 5), at(year, 3, 5, 10, 0)));
        assertEquals("2001年12月31日 23:00 - 2002年01月01日 1:00",
                DateUtil.formatLiveStartEndTime(at(2001, 12, 31, 23, 0), at(2002, 1, 1, 1, 0)));
    }
}
