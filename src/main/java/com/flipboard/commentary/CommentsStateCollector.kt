/*
 * Forwards each thread value into the channel of the channelFlow built in commentsThread,
 * suspending while that channel is full.
 */
package com.flipboard.commentary

import app.commentary.CommentaryThread
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class CommentsStateCollector(private val collector: ProducerScope<CommentaryThread>) : FlowCollector<CommentaryThread> {
    override suspend fun emit(value: CommentaryThread) {
        collector.send(value)
    }
}
