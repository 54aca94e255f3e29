package tv.melnolia.common.util

import android.content.res.Resources
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import tv.melnolia.android.R

/** Current time in milliseconds. */
@get:JvmName("currentMillis")
val now: Long
    get() = System.currentTimeMillis()

/**
 * Same value as [now], in function form.
 */
fun getNow(): Long = System.currentTimeMillis()

/** Start of the local day that holds [millis]. */
fun dayStart(millis: Long): Long = Calendar.getInstance().apply { timeInMillis = millis }.dayStart().timeInMillis

/** Last millisecond of the local day that holds [millis]. */
fun dayEnd(millis: Long): Long =
    Calendar.getInstance().apply { timeInMillis = dayStart(millis) }.apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis - 1

/**
 * Changes this calendar in place and returns it, set to midnight of its day in its own time zone.
 */
fun Calendar.dayStart(): Calendar = apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/**
 * A new formatter on every call, so no formatter is shared between threads.
 */
fun Long.formatAsTime(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(this))

/**
 * For example, 5 March gives "5. 3." and the year is left out.
 */
fun Long.formatAsDateWithoutYear(): String = SimpleDateFormat("d. M.", Locale.getDefault()).format(Date(this))

/** A duration in milliseconds as text, e.g. "1 h 30 min". */
fun Long.toTime(resources: Resources): String {
    // For example, 5_400_000 ms gives 1 hour and 90 % 60 = 30 minutes. Seconds are dropped, so
    // anything under a minute shows 0 minutes.
    val hours = TimeUnit.MILLISECONDS.toHours(this)
    val minutes = TimeUnit.MILLISECONDS.toMinutes(this) % 60
    return if (hours > 0) resources.getString(R.string.duration_hours_minutes, hours, minutes)
    else resources.getString(R.string.duration_minutes, minutes)
}
