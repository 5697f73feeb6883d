/*
 * Forwards each submit result into the channel of the channelFlow built in replyCommentState,
 * suspending while that channel is full.
 */
package com.flipboard.commentary

import app.commentary.SubmitResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyStateCollector(private val collector: ProducerScope<SubmitResult>) : FlowCollector<SubmitResult> {
    override suspend fun emit(value: SubmitResult) {
        collector.send(value)
    }
}
