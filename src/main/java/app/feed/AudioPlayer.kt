package app.feed

import android.media.AudioAttributes
import android.media.MediaPlayer
import app.feed.items.AudioItem
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import usage.UsageEventFactory

/**
 * Plays the audio of one feed item at a time. Playing another item stops the current one; pausing
 * keeps the position, so playing the same item again resumes it.
 */
class AudioPlayer {
    private var player: MediaPlayer? = null
    private var currentUrl: String? = null
    private var prepared = false

    /** True when [item]'s audio is the one loaded, playing or paused. */
    fun isCurrentItem(item: AudioItem<FeedItem>): Boolean = currentUrl == item.mediaUrl

    /** True while audio plays. */
    val isPlaying: Boolean
        get() = player?.isPlaying == true

    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    /** Plays [item]'s audio, resuming it when it is the current item; logs a play event. */
    fun play(item: AudioItem<FeedItem>, section: Section, filter: UsageEvent.Filter?) {
        UsageEventFactory.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item.payload, null, -1)
            .set(UsageEvent.CommonEventData.type, "audio")
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
        val current = player
        if (current != null && currentUrl == item.mediaUrl) {
            if (prepared) current.start()
            return
        }
        stop()
        currentUrl = item.mediaUrl
        player = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setDataSource(item.mediaUrl)
            setOnPreparedListener { prepared = true; it.start() }
            setOnCompletionListener { stop() }
            setOnErrorListener { _, _, _ -> stop(); true }
            prepareAsync()
        }
    }

    /** Stops and lets go of the current audio. */
    fun stop() {
        player?.release()
        player = null
        currentUrl = null
        prepared = false
    }
}
