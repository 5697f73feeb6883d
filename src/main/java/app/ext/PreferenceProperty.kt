/*
 * Read-write delegate type returned by the SharedPreferences property factories.
 */
package app.ext

import kotlin.properties.ReadWriteProperty

interface PreferenceProperty<T> : ReadWriteProperty<Any?, T>
