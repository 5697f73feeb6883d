package logging

import app.feed.LocationErrorReporter

/**
 * Records a failure that the app recovers from, with a message that carries its details (the
 * comments layer sends a JSON summary of the failed call). It goes to the app's error reporter.
 */
class CrashLogger {
    fun log(exception: Throwable, message: String? = null) {
        LocationErrorReporter.report(exception, message)
    }
}
