/*
 * Thin accessor that returns a Config built by ConfigFactory for the given context.
 */
package timeutil

import android.content.Context

import config.Config
import config.ConfigFactory

object ConfigProvider {
    fun getConfig(context: Context): Config {
        return ConfigFactory.create(context)
    }
}
