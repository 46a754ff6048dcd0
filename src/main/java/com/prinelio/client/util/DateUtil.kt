package com.prinelio.client.util

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Times of day are "HH:mm" strings. A day offset moves the day they belong to: 0 is today, -1 is
 * yesterday, 1 is tomorrow. A close time at or before its open time falls on the following day, so
 * 22:00 to 02:00 with offset -1 runs from yesterday 22:00 to today 02:00.
 */
class DateUtil {
    companion object {

        /**
         * True when more than the given number of minutes have passed since the timestamp.
         */
        fun greaterThanDuration(timestampMs: Long, minutes: Long): Boolean {
            return System.currentTimeMillis() - timestampMs > minutes * DateUtils.MINUTE_IN_MILLIS
        }

        /**
         * The reminder interval is in minutes, like greaterThanDuration; 0 means every time.
         */
        fun greaterThanLocationPermCheckFrequency(lastCheckMs: Long, interval: Long): Boolean {
            return greaterThanDuration(lastCheckMs, interval)
        }

        fun isCurrentlyBetween(startTime: String, endTime: String): Boolean {
            return currentTimeBetween(Date(), startTime, endTime, 0)
        }

        /**
         * Menu dates are "yyyy-MM-dd".
         */
        fun isTodaysMenu(date: String): Boolean {
            return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) == date
        }

        fun isBeforeCurrentTime(epochMs: Long): Boolean {
            return epochMs < System.currentTimeMillis()
        }

        fun currentTimeBefore(date: Date, time: String, dayOffset: Int): Boolean {
            return date.before(timeOnDay(date, time, dayOffset))
        }

        fun currentTimeBetween(date: Date, open: String, close: String, dayOffset: Int): Boolean {
            val openDate = timeOnDay(date, open, dayOffset)
            var closeDate = timeOnDay(date, close, dayOffset)
            if (!closeDate.after(openDate)) {
                closeDate = timeOnDay(date, close, dayOffset + 1)
            }
            return !date.before(openDate) && date.before(closeDate)
        }

        /**
         * "13:30" becomes "1:30 PM" in the device's locale.
         */
        fun formatOpenCloseTime(time: String): String {
            return SimpleDateFormat("h:mm a", Locale.getDefault()).format(timeOnDay(Date(), time, 0))
        }

        /**
         * The weekday and time, for example "Monday 8:00 AM".
         */
        fun formatOpenCloseDayAndTime(time: String, dayOffset: Int): String {
            return SimpleDateFormat("EEEE h:mm a", Locale.getDefault()).format(timeOnDay(Date(), time, dayOffset))
        }

        /**
         * "5 minutes ago" and the like; a timestamp of 0 (never happened) gives "--".
         */
        fun getElapsedTimeString(context: Context, timestampMs: Long): String {
            if (timestampMs == 0L) return "--"
            return DateUtils.getRelativeDateTimeString(context, timestampMs, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.WEEK_IN_MILLIS, 0).toString()
        }

        fun formatPcapDate(date: Date): String {
            return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)
        }

        private fun timeOnDay(date: Date, time: String, dayOffset: Int): Date {
            val parts = time.split(":")
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, dayOffset)
            // Lenient, so "24:00" is midnight at the end of the day.
            calendar.set(Calendar.HOUR_OF_DAY, parts[0].trim().toInt())
            calendar.set(Calendar.MINUTE, parts.getOrNull(1)?.trim()?.toInt() ?: 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time
        }
    }
}
