package app.feed

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import app.feed.FtvVideoRouter.VideoPlayerType
import flipboard.activities.FlipboardActivity
import flipboard.activities.VideoActivity
import flipboard.activities.YouTubePlayerActivity
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.SectionItemTracker
import flipboard.toolbox.usage.UsageEvent
import res.StringRes

/**
 * Launches video playback from centralized video type dispatch.
 */
object VideoLauncher {

    /**
     * Builds video playback intent for non-ad videos. Returns null when no intent can be built.
     * Used by [launchVideo].
     */
    @JvmStatic
    fun buildVideoIntent(
        context: Context,
        sid: String?,
        title: String?,
        subtitle: String?,
        item: FeedItem?,
        url: String?,
        navFrom: String,
        logUsage: Boolean,
        autoPlay: Boolean,
        adId: String? = null,
        filter: UsageEvent.Filter? = null
    ): Intent? {
        // A null URL builds no intent, so launchVideo shows the playback error toast instead.
        val targetUrl = url ?: return null
        // A null item passes null mime type, service and h264 URL, so only the URL decides the
        // player type.
        return when (FtvVideoRouter.resolveVideoType(targetUrl, item?.mimeType, item?.service, item?.h264URL)) {
            VideoPlayerType.YOUTUBE_API -> {
                // The in-app player needs the "v" query parameter: "?v=abc" gives "abc". Without
                // it no intent is built.
                val videoId = Uri.parse(targetUrl).getQueryParameter("v") ?: return null
                Intent(context, YouTubePlayerActivity::class.java).apply {
                    putExtra("youtube_video_id", videoId)
                    putExtra("sid", sid)
                    item?.let { putExtra("extra_current_item", it.idString) }
                    putExtra("flipboard_nav_from", navFrom)
                    putExtra("flipboard_filter", filter)
                    putExtra("log_usage", logUsage)
                    // The launched-by flag is sent only for preselected items, and is false when
                    // the context is not a FlipboardActivity.
                    if (item != null && item.preselected) {
                        putExtra("launched_by_flipboard_activity",
                            (context as? FlipboardActivity)?.launchedByFlipboardActivity ?: false)
                    }
                    // Logs only when the video log channel is enabled. The default logger uses the
                    // bare tag and other loggers append their name.
                    VideoLogs.log.takeIf { it.isEnabled }?.let {
                        Log.d(if (it == Logger.DEFAULT) Logger.tag else Logger.tag + ": " + it.name, "starting youtube player activity")
                    }
                }
            }
            // Hands the same "v" id to whatever handles the vnd.youtube scheme instead of the
            // in-app player.
            VideoPlayerType.YOUTUBE_APP -> {
                val videoId = Uri.parse(targetUrl).getQueryParameter("v") ?: return null
                try {
                    Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://$videoId"))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    null
                }
            }
            // Both web types open the raw URL with whatever handles ACTION_VIEW.
            VideoPlayerType.YOUTUBE_WEBVIEW, VideoPlayerType.WEBVIEW -> {
                Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl))
            }
            VideoPlayerType.NATIVE -> {
                // The item's h264 stream takes precedence over the given URL.
                val playUrl = item?.h264URL ?: targetUrl
                VideoActivity.buildIntent(
                    context,
                    playUrl,
                    item?.mimeType,
                    navFrom,
                    sid,
                    title,
                    subtitle,
                    autoPlay,
                    adId,
                    filter
                )
            }
            // An invalid URL is reported with the URL as context and builds no intent, which leads
            // to the toast.
            VideoPlayerType.INVALID -> {
                LocationErrorReporter.report(IllegalArgumentException("Invalid video URL"), "URL: $targetUrl")
                null
            }
            else -> null
        }
    }

    /**
     * Launches video playback for a feed item using the centralized video type dispatch.
     * Shows a toast when no intent can be built.
     *
     * @param context Android context
     * @param sid Section ID
     * @param title Video title
     * @param subtitle Video subtitle
     * @param item FeedItem (can be null for URL-only launches)
     * @param url Video URL
     * @param navFrom Navigation source for usage tracking
     * @param logUsage Whether to log usage events
     * @param autoPlay Whether to autoplay
     * @param adId Ad ID
     * @param filter Usage filter
     */
    @JvmStatic
    fun launchVideo(
        context: Context,
        sid: String?,
        title: String?,
        subtitle: String?,
        item: FeedItem?,
        url: String?,
        navFrom: String,
        logUsage: Boolean,
        autoPlay: Boolean,
        adId: String? = null,
        filter: UsageEvent.Filter? = null
    ) {
        // Keeps the video host's cookies fresh; this fetches at most once a day.
        FtvVideoRouter.refreshFtvCookies(false)
        val intent = buildVideoIntent(
            context, sid, title, subtitle, item, url,
            navFrom, logUsage, autoPlay, adId, filter
        )
        // The toast only shows for a FlipboardActivity context. Other contexts get no feedback
        // when no intent is built.
        if (intent != null) {
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Nothing handles the intent, e.g. no YouTube app for a vnd.youtube link.
                LocationErrorReporter.report(e)
                (context as? FlipboardActivity)?.toaster?.showToast(context.getString(StringRes.video_playback_error))
            }
        } else {
            (context as? FlipboardActivity)?.toaster
                ?.showToast(context.getString(StringRes.video_playback_error))
        }
    }

    /**
     * Launches an ad video using [VideoActivity].
     */
    @JvmStatic
    fun launchAdVideo(
        context: Context,
        videoInfo: Ad.VideoInfo,
        section: Section?
    ) {
        // Ad videos skip type dispatch and always play in VideoActivity.
        context.startActivity(Intent(context, VideoActivity::class.java).apply {
            putExtra("video_url", videoInfo.url)
            putExtra("impressionValues", videoInfo.metric_values)
            putExtra("extra_is_portrait", videoInfo.vertical)
            section?.let { putExtra("extra_section_id", it.sectionId) }
        })
    }

    /**
     * Launches VideoActivity for result with a scale-up animation from [view].
     *
     * @param activity Source activity
     * @param view View for animation source
     * @param item FeedItem (for usage tracking on video play)
     * @param videoUrl Video URL
     * @param metricValues Ad metric values (null for non-ad videos)
     * @param isPortrait Whether video is portrait
     * @param vastSeekTo Seek position
     * @param firedQuartileMetrics Quartile metrics that have already fired
     * @param section Section for usage tracking
     * @param onResult Callback when activity finishes
     */
    fun launchVideoForResult(
        activity: FlipboardActivity,
        view: View,
        item: FeedItem?,
        videoUrl: String?,
        metricValues: AdMetricValues?,
        isPortrait: Boolean,
        vastSeekTo: Int,
        firedQuartileMetrics: BooleanArray,
        section: Section?,
        onResult: (Intent?) -> Unit
    ) {
        // The view is recorded before the activity starts, and only when there is an item.
        item?.let { SectionItemTracker.recordView(section, it) }
        // Request code 101. Only the result data reaches onResult. The scale-up animates from the
        // whole of view, from (0,0) to its width and height.
        activity.startActivityForResultCallback(
            Intent(activity, VideoActivity::class.java).apply {
                putExtra("video_url", videoUrl)
                putExtra("impressionValues", metricValues)
                putExtra("vast_seek_to", vastSeekTo)
                putExtra("video_fired_imp", firedQuartileMetrics)
                putExtra("extra_is_portrait", isPortrait)
                putExtra("feed_item_id", item?.id)
                section?.let { putExtra("extra_section_id", it.sectionId) }
            },
            101,
            { _, _, data -> onResult(data) },
            ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
        )
    }
}
