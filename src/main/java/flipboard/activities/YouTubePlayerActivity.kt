/*
 * Plays a YouTube video by loading its embed page in a web view that fills the screen, and closes
 * at once when the intent has no video id. The web view's state is saved with the activity and
 * restored when it is re-created. The web view is paused, resumed and destroyed along with the
 * activity.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Plays a YouTube video in the app: the video's embeddable player page (for the id in
 * "youtube_video_id") in a full-screen web view. Leaving the screen stops playback.
 */
class YouTubePlayerActivity : FlipboardActivity() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoId = intent.getStringExtra("youtube_video_id")
        if (videoId == null) {
            finish()
            return
        }
        val view = WebView(this).apply {
            setBackgroundColor(Color.BLACK)
            settings.javaScriptEnabled = true
            // Lets the autoplay parameter start playback without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            webChromeClient = WebChromeClient()
        }
        webView = view
        setContentView(view)
        // Loads the page on a fresh start, or when the bundle holds no web view state and
        // restoreState returns null. For example, the id abc gives the path embed/abc with the
        // query autoplay=1&playsinline=1.
        if (savedInstanceState == null || view.restoreState(savedInstanceState) == null) {
            view.loadUrl(
                Uri.parse("https://www.youtube.com/embed/").buildUpon()
                    .appendPath(videoId)
                    .appendQueryParameter("autoplay", "1")
                    .appendQueryParameter("playsinline", "1")
                    .build().toString()
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
