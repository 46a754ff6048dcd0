/*
 * Checks DateUtil's time comparisons against clock times set on today's date, with slots given as
 * HH:mm strings and a day offset. An overnight slot of 22:00–02:00 with offset -1 holds at 01:30
 * but not at 02:30, and with offset 0 it holds at 23:00. A day slot with offset -1 excludes 09:00,
 * and greaterThanDuration compares elapsed milliseconds with a limit in minutes.
 */
package com.prinelio.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class DateUtilTest {

    /**
     * Only hour and minute are set, so seconds and milliseconds keep the current time's values.
     */
    private static Date today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    @Test
    public void anOvernightSlotFromYesterdayIsOpenAfterMidnightOnly() {
        assertTrue(DateUtil.Companion.currentTimeBetween(today(1, 30), "22:00", "02:00", -1));
        assertFalse(DateUtil.Companion.currentTimeBetween(today(2, 30), "22:00", "02:00", -1));
        assertTrue(DateUtil.Companion.currentTimeBetween(today(23, 0), "22:00", "02:00", 0));
        assertFalse(DateUtil.Companion.currentTimeBetween(today(9, 0), "08:00", "17:00", -1));
    }

    @Test
    public void currentTimeBeforeComparesWithTheSlotOnTheOffsetDay() {
        assertTrue(DateUtil.Companion.currentTimeBefore(today(7, 59), "08:00", 0));
        assertFalse(DateUtil.Companion.currentTimeBefore(today(8, 0), "08:00", 0));
        assertTrue(DateUtil.Companion.currentTimeBefore(today(23, 0), "08:00", 1));
    }

    @Test
    public void greaterThanDurationCountsMinutes() {
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        // Two hours is 120 minutes elapsed, which is over 60 and under 1440.
        assertTrue(DateUtil.Companion.greaterThanDuration(twoHoursAgo, 60L));
        assertFalse(DateUtil.Companion.greaterThanDuration(twoHoursAgo, 1440L));
    }
}
