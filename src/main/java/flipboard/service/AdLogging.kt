package flipboard.service

import app.feed.LogCategory

/** The log category of the ad requests; off unless switched on or in a debug build. */
object AdLogging {
    val log: LogCategory = LogCategory.create("ads")
}
