/*
 * Turns a timestamp held in seconds into age text. Every formatter converts it with toMillis and
 * measures it against the current clock. The full, short and abbreviated forms split the age into
 * minute, hour and day bands. getTimeAgo falls back to a calendar date once the age passes seven
 * days.
 */
package timeutil

import android.content.Context
import android.text.format.DateUtils
import java.util.concurrent.TimeUnit

fun Long.ageInMillis() : Long {
    // A timestamp in the future clamps to zero age, so it reads as just now, or 0 in the
    // abbreviated form.
    return (System.currentTimeMillis() - toMillis).coerceAtLeast(0L)
}

/**
 * Branches are checked in order, and each takes the first band the age falls under. For example,
 * 90 s is one minute ago, 125 min gives 2 hours, 30 h is yesterday, and 50 h gives 2 days.
 */
fun Long.getRelativeTime(context: Context) : String {
    val ageMillis = ageInMillis()
    return when {
        ageMillis < DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string.just_now)
        ageMillis < 2 * DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string._1_minute_ago)
        ageMillis < 60 * DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string.minutes_ago,
            TimeUnit.MILLISECONDS.toMinutes(ageMillis))
        ageMillis < 2 * DateUtils.HOUR_IN_MILLIS -> context.getString(R.string._1_hour_ago)
        ageMillis < 24 * DateUtils.HOUR_IN_MILLIS -> context.getString(R.string.hours_ago,
            TimeUnit.MILLISECONDS.toHours(ageMillis))
        ageMillis < 2 * DateUtils.DAY_IN_MILLIS -> context.getString(R.string.yesterday)
        else -> context.getString(R.string.days_ago, TimeUnit.MILLISECONDS.toDays(ageMillis))
    }
}

/**
 * This uses the same bands as getRelativeTime but with the short strings.
 */
fun Long.getShortRelativeTime(context: Context) : String {
    val ageMillis = ageInMillis()
    return when {
        ageMillis < DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string.just_now)
        ageMillis < 2 * DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string._1_min)
        ageMillis < 60 * DateUtils.MINUTE_IN_MILLIS -> context.getString(R.string.minutes_short,
            TimeUnit.MILLISECONDS.toMinutes(ageMillis))
        ageMillis < 2 * DateUtils.HOUR_IN_MILLIS -> context.getString(R.string._1_hour)
        ageMillis < 24 * DateUtils.HOUR_IN_MILLIS -> context.getString(R.string.hours_short,
            TimeUnit.MILLISECONDS.toHours(ageMillis))
        ageMillis < 2 * DateUtils.DAY_IN_MILLIS -> context.getString(R.string.yesterday)
        else -> context.getString(R.string.days_short, TimeUnit.MILLISECONDS.toDays(ageMillis))
    }
}

/**
 * This form has no just-now band, so 30 s gives minutes with 0. Values are truncated: 119 min
 * gives 1 hour.
 */
fun Long.getAbbreviatedTime(context: Context) : String = with (ageInMillis()) {
    when {
        this < DateUtils.HOUR_IN_MILLIS -> context.getString(R.string.minutes_abbrev,
            TimeUnit.MILLISECONDS.toMinutes(this))
        this < DateUtils.DAY_IN_MILLIS -> context.getString(R.string.hours_abbrev,
            TimeUnit.MILLISECONDS.toHours(this))
        else -> context.getString(R.string.days_abbrev, TimeUnit.MILLISECONDS.toDays(this))
    }
}

/**
 * The comparison is strictly greater, so an age of exactly seven days still uses the relative
 * text. The date form never shows a time.
 */
fun Long.getTimeAgo(context: Context, abbreviated: Boolean) : String {
    return when {
        ageInMillis() > 7 * DateUtils.DAY_IN_MILLIS -> formatDateTime2(context, false)
        abbreviated -> getAbbreviatedTime(context)
        else -> getRelativeTime(context)
    }
}

/**
 * The date is always shown, and the time only when showTime is set. The receiver is converted from
 * seconds before formatting.
 */
fun Long.formatDateTime2(context: Context, showTime: Boolean) : String {
    var flags: Int =
        if (showTime)
            DateUtils.FORMAT_SHOW_TIME
        else
            0
    flags = flags or DateUtils.FORMAT_SHOW_DATE
    return DateUtils.formatDateTime(context, this.toMillis, flags)
}

/**
 * This divides by 1000 and truncates, so 1999 gives 1. It is the inverse of toMillis.
 */
inline val Long.seconds: Long get() = this / 1000L

/**
 * This multiplies seconds by 1000, so 5 becomes 5000.
 */
val Long.toMillis: Long get() = this * 1000L
