/*
 * Builds a CommentaryRepository from the Flap service, a muted-author lookup, a usage-event
 * builder and a crash logger, passing them through in that order.
 */
package app.commentary

import app.evnoren.FlapService
import logging.CrashLogger
import flipboard.toolbox.usage.UsageEvent

object CommentaryViewModelFactory {

    fun create(
        flapService: FlapService,
        getMutedAuthorsFunction: Function0<List<String>>,
        getCommonItemUsageEvent: Function4<UsageEvent.EventCategory, UsageEvent.EventAction, String?, String?, UsageEvent?>,
        crashLogger: CrashLogger,
    ) = CommentaryRepository(
        flapService,
        getMutedAuthorsFunction,
        getCommonItemUsageEvent,
        crashLogger
    )
}
