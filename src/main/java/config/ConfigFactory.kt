package config

import android.content.Context

object ConfigFactory {
    /** A config on the application context, so it does not hold on to an activity. */
    fun create(context: Context): Config = Config(context.applicationContext)
}
