/*
 * onCreate reads the URL, the ad metrics, the already-sent flags and the start position, then sets
 * up the VideoView. Its prepared, completion and error listeners, together with the back callback,
 * drive playback and the exit. While the activity is resumed, [quartileCheck] runs every 250 ms on
 * the main-thread handler and calls checkQuartiles, which marks and sends metrics in
 * [firedQuartiles]; completion calls it once more with completed set. [seekTo] is the shared
 * position: it comes from the intent or saved state, is updated on pause and back, and is reset on
 * completion. finishWithResult returns it with the flags when the screen ends through completion,
 * back or error.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.addCallback
import flipboard.model.AdMetricValues
import flipboard.service.ActivityTracker
import flipboard.toolbox.usage.UsageEvent

/**
 * Full-screen native video player on the platform [VideoView] with the platform's play/pause/seek
 * controls. Plays feed videos ([buildIntent]) and ad videos (launched with "video_url"): for an ad
 * it resumes at "vast_seek_to" and sends each playback quartile metric of "impressionValues" once,
 * skipping those already flagged in "video_fired_imp". The position reached and the quartiles sent
 * are handed back as the result.
 */
class VideoActivity : FlipboardActivity() {

    private lateinit var videoView: VideoView
    /**
     * Bound to the main looper, so the quartile check runs on the thread that owns the VideoView.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var metricValues: AdMetricValues? = null
    /** Flags for the 0, 25, 50, 75 and 100 percent metrics. */
    private var firedQuartiles = BooleanArray(QUARTILE_COUNT)
    /**
     * The position in milliseconds to start from. It is also written to the saved state and to the
     * result.
     */
    private var seekTo = 0

    private val quartileCheck = object : Runnable {
        override fun run() {
            checkQuartiles(completed = false)
            // Posts itself again, so checks repeat every QUARTILE_CHECK_MS until onPause removes
            // the callback.
            handler.postDelayed(this, QUARTILE_CHECK_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad launch's "video_url" takes precedence over the "url" that buildIntent sets.
        val url = intent.getStringExtra(EXTRA_VIDEO_URL) ?: intent.getStringExtra(EXTRA_URL)
        if (url == null) {
            finish()
            return
        }
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        if (intent.getBooleanExtra(EXTRA_IS_PORTRAIT, false)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        @Suppress("DEPRECATION")
        metricValues = intent.getParcelableExtra(EXTRA_IMPRESSION_VALUES)
        // copyOf pads a shorter array with false and drops entries past the fifth, so indexes 0 to
        // 4 always exist. For example, three flags passed in leave the 75 and 100 percent flags
        // false.
        intent.getBooleanArrayExtra(EXTRA_FIRED_IMP)?.let { firedQuartiles = it.copyOf(QUARTILE_COUNT) }
        // After the activity is recreated, the saved position takes precedence over the one the
        // caller passed.
        seekTo = savedInstanceState?.getInt(EXTRA_VAST_SEEK_TO) ?: intent.getIntExtra(EXTRA_VAST_SEEK_TO, 0)
        val autoPlay = intent.getBooleanExtra(EXTRA_AUTO_PLAY, true)

        videoView = VideoView(this)
        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        setContentView(root)
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoURI(Uri.parse(url))
        videoView.setOnPreparedListener {
            if (seekTo > 0) videoView.seekTo(seekTo)
            // show(0) keeps the controls up until they are hidden, so a video that doesn't
            // autoplay still shows its play button.
            if (autoPlay) videoView.start() else controller.show(0)
        }
        videoView.setOnCompletionListener {
            // A completed run sends every quartile metric not yet sent, including the 100 percent
            // one. The position then resets to 0, so the result reports the start of the video.
            checkQuartiles(completed = true)
            seekTo = 0
            finishWithResult()
        }
        onBackPressedDispatcher.addCallback(this) {
            // A position is kept only once playback has moved. At 0 the earlier seekTo stays, so a
            // launch that never started returns the start point it was given.
            if (videoView.isPlaying || videoView.currentPosition > 0) seekTo = videoView.currentPosition
            finishWithResult()
        }
        // Returning true marks the error as handled, so the platform does not also call the
        // completion listener.
        videoView.setOnErrorListener { _, _, _ ->
            toaster.showToast(getString(res.StringRes.video_playback_error))
            finishWithResult()
            true
        }
    }

    override fun onResume() {
        super.onResume()
        handler.post(quartileCheck)
    }

    override fun onPause() {
        handler.removeCallbacks(quartileCheck)
        // Only a playing video records its position here. A video already paused keeps the value
        // set by back or by an earlier pause.
        if (videoView.isPlaying) {
            seekTo = videoView.currentPosition
            videoView.pause()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate, so a recreated activity resumes where playback stopped.
        outState.putInt(EXTRA_VAST_SEEK_TO, seekTo)
    }

    /** Sends each quartile metric reached and not yet sent; the last one only when playback completed. */
    private fun checkQuartiles(completed: Boolean) {
        val metrics = metricValues ?: return
        val duration = videoView.duration
        // Before the video is prepared the duration is not positive, so nothing is sent, and the
        // division below never divides by zero.
        if (duration <= 0) return
        // This is integer division. For example, at 15,500 ms of 60,000 ms it gives 25, which
        // reaches the 0 and 25 percent metrics but not the 50 percent one.
        val percent = if (completed) 100 else videoView.currentPosition * 100 / duration
        val values = arrayOf(
            metrics.playback_percent_0, metrics.playback_percent_25, metrics.playback_percent_50,
            metrics.playback_percent_75, metrics.playback_percent_100
        )
        for (index in 0 until QUARTILE_COUNT) {
            // Index i needs at least i × 25 percent, but the last, 100 percent metric needs actual
            // completion, even when the computed percent is 100.
            val reached = if (index == QUARTILE_COUNT - 1) completed else percent >= index * 25
            if (reached && !firedQuartiles[index]) {
                firedQuartiles[index] = true
                // The flag is set as the metric is sent, so each metric goes out at most once per
                // launch, and flags passed in count as already sent.
                ActivityTracker.trackAdMetric(values[index], null, false, false)
            }
        }
    }

    private fun finishWithResult() {
        setResult(RESULT_OK, Intent().apply {
            // Uses the same keys that onCreate reads the start position and sent flags from.
            putExtra(EXTRA_VAST_SEEK_TO, seekTo)
            putExtra(EXTRA_FIRED_IMP, firedQuartiles)
        })
        finish()
    }

    companion object {
        private const val QUARTILE_COUNT = 5
        private const val QUARTILE_CHECK_MS = 250L
        private const val EXTRA_VIDEO_URL = "video_url"
        private const val EXTRA_URL = "url"
        private const val EXTRA_MIME_TYPE = "mime_type"
        private const val EXTRA_NAV_FROM = "flipboard_nav_from"
        private const val EXTRA_SECTION_ID = "sid"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_SUBTITLE = "subtitle"
        private const val EXTRA_AUTO_PLAY = "auto_play"
        private const val EXTRA_AD_ID = "ad_id"
        private const val EXTRA_FILTER = "flipboard_filter"
        private const val EXTRA_IMPRESSION_VALUES = "impressionValues"
        private const val EXTRA_VAST_SEEK_TO = "vast_seek_to"
        private const val EXTRA_FIRED_IMP = "video_fired_imp"
        private const val EXTRA_IS_PORTRAIT = "extra_is_portrait"

        /** The intent that plays a feed video file or stream at [url]. */
        @JvmStatic
        fun buildIntent(
            context: Context,
            url: String,
            mimeType: String?,
            navFrom: String,
            sid: String?,
            title: String?,
            subtitle: String?,
            autoPlay: Boolean,
            adId: String?,
            filter: UsageEvent.Filter?
        ): Intent = Intent(context, VideoActivity::class.java).apply {
            // Stored under "url", which onCreate reads only when no "video_url" is present.
            putExtra(EXTRA_URL, url)
            putExtra(EXTRA_MIME_TYPE, mimeType)
            putExtra(EXTRA_NAV_FROM, navFrom)
            putExtra(EXTRA_SECTION_ID, sid)
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_SUBTITLE, subtitle)
            putExtra(EXTRA_AUTO_PLAY, autoPlay)
            putExtra(EXTRA_AD_ID, adId)
            putExtra(EXTRA_FILTER, filter)
        }
    }
}
