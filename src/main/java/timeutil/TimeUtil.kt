package timeutil

import java.util.TimeZone

object TimeUtil {
    @JvmStatic
    fun secondsToMillis(seconds: Long): Long = seconds.toMillis

    /** The wall-clock time of the device's time zone, in seconds since the epoch. */
    @JvmStatic
    fun getLocalTimeInSeconds(): Long {
        val now = System.currentTimeMillis()
        return (now + TimeZone.getDefault().getOffset(now)).seconds
    }
}
