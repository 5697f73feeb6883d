/*
 * Draws a video control overlay on top of ExoPlayer's PlayerControlView, reading all playback
 * state from a MediaPlayerController. Each show() refreshes the play, fullscreen, previous/next
 * and auto-next views and sets the hide timeout before the base class displays the controls. When
 * the controls are shown with playback at the very end and a next item queued, an Rx countdown
 * runs and then plays the next item unless the user cancels it or the controls are hidden.
 * mediaPlayerController must be assigned before any show or click, because every update reads it.
 */
package flipboard.gui

import android.content.Context
import android.content.res.Configuration
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.exoplayer2.ui.PlayerControlView

import flipboard.model.FeedItem
import flipboard.service.AppConfig
import flipboard.toolbox.usage.UsageEvent.PlaybackStartMethodData
import app.rx.ActionCallback
import res.DrawableRes as Drawables
import res.StringRes
import res.IdRes as ViewIds
import app.ext.StringFormatter
import app.ext.setTextOrHide
import app.feed.DurationFormatter
import app.feed.ImageManager
import util.activity
import app.feed.bindToView

import java.util.concurrent.TimeUnit

class TvPlayerControlView constructor(
    context: Context,
    attrs: AttributeSet
) : PlayerControlView(context, attrs) {

    private val playButton: ImageView by bindView(ViewIds.play_button)
    private val fullscreenButton: ImageView by bindView(ViewIds.fullscreen_button)
    private val nextButton: ImageView by bindView(ViewIds.next_button)
    private val previousButton: ImageView by bindView(ViewIds.previous_button)
    private val manualNextGroup: View by bindView(ViewIds.manual_next_group)
    private val autoNextVideoTitleView: TextView by bindView(ViewIds.auto_next_title)
    private val autoNextVideoPublisher: TextView by bindView(ViewIds.auto_next_publisher)
    private val autoNextVideoDuration: TextView by bindView(ViewIds.auto_next_duration)
    private val autoNextVideoImageView: FLMediaView by bindView(ViewIds.auto_next_image)
    private val autoNextCountDownView: TextView by bindView(ViewIds.auto_next_countdown)
    private val autoNextCancelButton: View by bindView(ViewIds.auto_next_cancel_button)
    private val autoNextGroup: View by bindView(ViewIds.auto_next_group)
    private val autoNextButton: View by bindView(ViewIds.auto_next_button)

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first real portrait or
     * landscape value counts as a change.
     */
    private var lastOrientation = 0
    /**
     * Non-null only while a countdown is running, and hide() uses that to tell whether a countdown
     * was interrupted.
     */
    private var countDownDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * While true, updateAutoNext never starts a countdown; only moving to another item resets it
     * to false.
     */
    private var autoNextCancelled = false

    /**
     * Previous and next are not wired here, because updateNavigationButtons rebinds them on each
     * show as queue availability changes.
     */
    init {
        fullscreenButton.setOnClickListener { onFullscreenClick(it) }
        autoNextCancelButton.setOnClickListener { onAutoNextCancelClick(it) }
        autoNextButton.setOnClickListener { onAutoNextClick(it) }
    }

    /**
     * Must be set before the first show() or click, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mediaPlayerController: MediaPlayerController
    var showHideCallback: ((Boolean) -> Unit)? = null

    /**
     * After pausing or toggling, the icon is redrawn from the new isPlaying() state.
     */
    private fun onFullscreenClick(view: View) {
        if (mediaPlayerController.isPlaying()) {
            mediaPlayerController.pause()
        } else {
            mediaPlayerController.togglePlayPause()
        }
        updateFullscreenButton()
    }

    /**
     * Setting the flag stops the next show() from restarting the countdown, and the panel swaps
     * back to the manual buttons.
     */
    private fun onAutoNextCancelClick(view: View) {
        autoNextCancelled = true
        countDownDisposable?.dispose()
        countDownDisposable = null
        setAutoNextVisible(false)
    }

    /**
     * Disposing first stops doOnComplete from also calling playNext, so the next item plays once;
     * the controls hide even when there is no next item.
     */
    private fun onAutoNextClick(view: View) {
        countDownDisposable?.dispose()
        countDownDisposable = null
        if (mediaPlayerController.hasNext()) {
            mediaPlayerController.playNext(PlaybackStartMethodData.auto_next_manual)
            autoNextCancelled = false
        }
        hide()
    }

    /**
     * The two groups are always set to opposite visibility, and the delayed transition animates
     * the swap.
     */
    private fun setAutoNextVisible(visible: Boolean) {
        TransitionManager.beginDelayedTransition(this)
        autoNextGroup.visibility = if (visible) View.VISIBLE else View.GONE
        manualNextGroup.visibility = if (visible) View.GONE else View.VISIBLE
    }

    private fun updateAutoNext() {
        val hasNext = mediaPlayerController.hasNext()
        if (hasNext) {
            // The preview fields are filled from currentItem, and setTextOrHide hides any label
            // whose value is missing.
            mediaPlayerController.currentItem?.let { item ->
                autoNextVideoTitleView.setTextOrHide(item.strippedTitle)
                autoNextVideoPublisher.setTextOrHide(item.authorSectionLink?.title)
                autoNextVideoDuration.setTextOrHide(DurationFormatter.format(item.duration).toString())
                ImageManager.create(context)
                    .withImage(item.availableImage)
                    .into(autoNextVideoImageView)
            }
        }

        // Once playback has reached the end, count down and then start the next item automatically
        if (!autoNextCancelled && hasNext && mediaPlayerController.currentPosition == mediaPlayerController.duration) {
            // The label is set right away so it shows the full count before the first tick
            // arrives.
            val countDownSeconds = AppConfig.current().playerAutoPlayCountDownSeconds
            autoNextCountDownView.text = StringFormatter.format(
                activity.getString(StringRes.auto_next_countdown_format),
                countDownSeconds
            )
            countDownDisposable?.dispose()
            // intervalRange(0, n + 1, 0, 1s) emits 0..n, the first with no delay; with n = 5 the
            // label reads 5, 4, 3, 2, 1, 0 over five seconds and completes after the 0.
            countDownDisposable = io.reactivex.rxjava3.core.Observable.intervalRange(0L, countDownSeconds + 1L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .bindToView(this)
                .doOnNext {
                    autoNextCountDownView.text = StringFormatter.format(
                        activity.getString(StringRes.auto_next_countdown_format),
                        countDownSeconds - it
                    )
                }
                .doOnComplete {
                    // Clearing countDownDisposable before hide() means hide() finds it null, so
                    // autoNextCancelled stays false for the new item.
                    autoNextCancelled = false
                    mediaPlayerController.playNext(
                        PlaybackStartMethodData.auto_next_countdown
                    )
                    countDownDisposable = null
                    hide()
                }
                .subscribe({}, ActionCallback<Long>()::onError)
            setAutoNextVisible(true)
        } else {
            setAutoNextVisible(false)
        }
    }

    private fun updateFullscreenButton() {
        fullscreenButton.setImageResource(
            if (mediaPlayerController.isPlaying()) Drawables.ic_fullscreen_exit else Drawables.ic_fullscreen_enter
        )
        fullscreenButton.visibility = View.VISIBLE
    }

    private fun updatePlayButton() {
        // The replay icon appears only when the position equals the duration exactly; any earlier
        // position shows play.
        if (mediaPlayerController.duration == mediaPlayerController.currentPosition) {
            playButton.setImageResource(Drawables.ic_replay)
        } else {
            playButton.setImageResource(Drawables.ic_play)
        }
    }

    private fun updateNavigationButtons() {
        if (mediaPlayerController.hasQueue()) {
            previousButton.visibility = View.VISIBLE
            nextButton.visibility = View.VISIBLE
            if (mediaPlayerController.hasPrevious()) {
                previousButton.alpha = 1f
                previousButton.setOnClickListener {
                    autoNextCancelled = false
                    mediaPlayerController.playPrevious(PlaybackStartMethodData.manual_previous)
                    hide()
                }
            } else {
                // A dimmed button stays visible but has no listener and is not clickable.
                previousButton.alpha = 0.4f
                previousButton.setOnClickListener(null)
                previousButton.isClickable = false
            }
            if (mediaPlayerController.hasNext()) {
                nextButton.alpha = 1f
                nextButton.setOnClickListener {
                    autoNextCancelled = false
                    mediaPlayerController.playNext(PlaybackStartMethodData.manual_next)
                    hide()
                }
            } else {
                nextButton.alpha = 0.4f
                nextButton.setOnClickListener(null)
                nextButton.isClickable = false
            }
        } else {
            // With no queue, alpha 0 hides both buttons while keeping their layout space, and they
            // are made non-clickable.
            previousButton.alpha = 0f
            previousButton.setOnClickListener(null)
            previousButton.isClickable = false

            nextButton.alpha = 0f
            nextButton.setOnClickListener(null)
            nextButton.isClickable = false
        }
    }

    /**
     * Hiding during a countdown counts as a cancel, so a later show() will not restart it until
     * the user moves to another item.
     */
    override fun hide() {
        TransitionManager.beginDelayedTransition(this)
        countDownDisposable?.let {
            it.dispose()
            autoNextCancelled = true
            countDownDisposable = null
        }
        super.hide()
        showHideCallback?.invoke(false)
    }

    /**
     * All controls are refreshed before super.show() so they are current when shown.
     */
    override fun show() {
        TransitionManager.beginDelayedTransition(this)
        updatePlayButton()
        updateFullscreenButton()
        updateNavigationButtons()
        updateAutoNext()
        updateShowTimeout()
        super.show()
        showHideCallback?.invoke(true)
    }

    /**
     * Only an orientation change refreshes the fullscreen icon; other configuration changes are
     * ignored here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (lastOrientation != newConfig.orientation) {
            updateFullscreenButton()
            lastOrientation = newConfig.orientation
        }
    }

    fun updateShowTimeout() {
        // With more than three seconds left the controls auto-hide after 3000 ms; otherwise -1,
        // which is not positive, keeps them on screen. For example, duration 60000 and position
        // 58000 leave 2000, so the timeout becomes -1.
        if (mediaPlayerController.duration - mediaPlayerController.currentPosition > 3000L) {
            showTimeoutMs = 3000
        } else {
            showTimeoutMs = -1
        }
    }

    /**
     * The view's only source of playback state and its only way to move between items.
     */
    interface MediaPlayerController {
        val duration: Long
        val currentPosition: Long
        val currentItem: FeedItem?
        fun hasQueue(): Boolean
        fun hasNext(): Boolean
        fun hasPrevious(): Boolean
        fun playNext(method: PlaybackStartMethodData)
        fun playPrevious(method: PlaybackStartMethodData)
        fun isPlaying(): Boolean
        fun pause()
        fun togglePlayPause()
    }

    companion object
}
