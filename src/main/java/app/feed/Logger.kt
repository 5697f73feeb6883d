package app.feed

import android.util.Log
import config.AppConfig

/**
 * A named, switchable channel of debug logging. Every category writes under the app tag; all but
 * [MAIN] add their name, e.g. "Reader: updateFeed". Categories are kept by name, so creating one
 * twice returns the same object, and the internal tools can list and toggle them.
 *
 * Kotlin and Java callers reach the same values both as properties (`name`, `isEnabled`, `tag`)
 * and as calls (`name()`, `getName()`, `isEnabled()`, `tag()`, `getTag()`).
 */
class Logger private constructor(name: String, enabled: Boolean?) {

    @get:JvmName("nameValue")
    val name: String = name

    /** An explicit switch; until one is set, a category follows [AppConfig.debug]. */
    private var enabledOverride: Boolean? = enabled

    var enabled: Boolean
        get() = enabledOverride ?: AppConfig.debug
        set(value) {
            enabledOverride = value
        }

    @get:JvmName("isEnabledValue")
    val isEnabled: Boolean
        get() = enabled

    fun isEnabled(): Boolean = enabled

    fun name(): String = name

    fun getName(): String = name

    /** The tag this category writes under. */
    fun logTag(): String = if (this === MAIN) TAG else "$TAG: $name"

    fun log(message: String) {
        if (enabled) Log.i(logTag(), message)
    }

    fun info(format: String, vararg args: Any?) {
        if (enabled) Log.i(logTag(), if (args.isEmpty()) format else String.format(format, *args))
    }

    fun debug(format: String, vararg args: Any?) {
        if (enabled) Log.d(logTag(), if (args.isEmpty()) format else String.format(format, *args))
    }

    /** The message is built only when the category is enabled. */
    fun debug(message: () -> String) {
        if (enabled) Log.d(logTag(), message())
    }

    fun debug(throwable: Throwable?, message: () -> String) {
        if (enabled) Log.d(logTag(), message(), throwable)
    }

    fun warning(format: String, vararg args: Any?) {
        if (enabled) Log.w(logTag(), if (args.isEmpty()) format else String.format(format, *args))
    }

    /**
     * Errors are written whether or not the category is enabled. [format] takes
     * String.format arguments; a Throwable among them is also logged with its stack trace.
     */
    fun error(format: String, vararg args: Any?) {
        val message = if (args.isEmpty()) format else String.format(format, *args)
        Log.e(logTag(), message, args.firstOrNull { it is Throwable } as Throwable?)
    }

    fun logError(throwable: Throwable) {
        Log.e(logTag(), throwable.message ?: throwable.javaClass.name, throwable)
    }

    override fun toString(): String = name

    companion object {
        private const val TAG = "Reader"

        private val categories = LinkedHashMap<String, Logger>()

        /** The main category: always on, and it writes under the bare tag. */
        @JvmField
        val MAIN: Logger = create("main", true)

        val main: Logger
            get() = MAIN

        val DEFAULT: Logger
            get() = MAIN

        @get:JvmName("tagValue")
        val tag: String
            get() = TAG

        val appTag: String
            get() = TAG

        @JvmStatic
        fun tag(): String = TAG

        @JvmStatic
        fun getTag(): String = TAG

        @JvmStatic
        fun getDefault(): Logger = MAIN

        @JvmStatic
        fun getInstance(): Logger = MAIN

        /** App start-up and prompt decisions. */
        @JvmStatic
        fun status(): Logger = create("status")

        /**
         * The category called [name], made on first use. [enabled] switches a new category on or
         * off; without it the category follows the debug build flag. An existing category keeps
         * its state.
         */
        @JvmStatic
        @JvmOverloads
        fun create(name: String, enabled: Boolean? = null): Logger = synchronized(categories) {
            categories.getOrPut(name) { Logger(name, enabled) }
        }

        @JvmStatic
        fun forName(name: String): Logger = create(name)

        /** The names of every category made so far, in creation order. */
        val names: List<String>
            get() = synchronized(categories) { categories.keys.toList() }
    }
}

/** The same categories under the other names the screens use. */
typealias LogCategory = Logger

typealias DatabaseCursor = Logger
