package flipboard.activities

import app.di.AppViewModels
import androidx.lifecycle.ViewModelProvider
import flipboard.gui.actionbar.FLToolbar
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import java.lang.ref.WeakReference

/**
 * Base of the app's screens. On top of [BaseActivity] it starts other screens and hands their
 * results to a callback, lets views take over the back button, shows a loading indicator, keeps
 * a custom-tabs session warm and remembers which items were shared from it.
 */
open class FlipboardActivity : BaseActivity() {

    /** Receives the result of a screen started with [launchForResult]. */
    fun interface ResultListener {
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /** Asked first when back is pressed; returns true when it handled the press. */
    fun interface BackPressListener {
        fun onBackPressed(): Boolean
    }

    private val resultListeners = HashMap<Int, ResultListener>()
    private val backPressListeners = ArrayList<BackPressListener>()
    private val sharedItemIds = HashSet<String>()

    /** True when a screen of the app started this one. */
    val launchedByFlipboardActivity: Boolean
        get() = intent?.getBooleanExtra(EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY, false) ?: false

    /**
     * Whether time on this screen counts toward the user's usage sessions; screens that are
     * only a step of another flow turn it off.
     */
    var shouldParticipateInSessions = true

    /** The name this screen is reported under; by default the name of its class. */
    open fun getScreenName(): String = javaClass.simpleName

    /** The loading indicator of this screen. */
    val loadingState: LoadingState by lazy { LoadingState() }

    private var customTabsConnection: CustomTabsServiceConnection? = null

    /** Session with the custom-tabs browser, once connected; null when there is none. */
    var customTabsSession: CustomTabsSession? = null
        private set

    private var pausedSinceCustomTab = false

    /** Runs once, when this screen comes back after the custom tab opened last is closed. */
    var onCustomTabClosed: (() -> Unit)? = null
        set(value) {
            field = value
            pausedSinceCustomTab = false
        }

    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (backPressListeners.asReversed().any { it.onBackPressed() }) {
                return
            }
            isEnabled = false
            onBackPressedDispatcher.onBackPressed()
            isEnabled = backPressListeners.isNotEmpty()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        liveActivities.add(WeakReference(this))
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onStart() {
        super.onStart()
        bindCustomTabsService()
    }

    override fun onPause() {
        super.onPause()
        if (onCustomTabClosed != null) {
            pausedSinceCustomTab = true
        }
    }

    override fun onResume() {
        super.onResume()
        val closed = onCustomTabClosed
        if (closed != null && pausedSinceCustomTab) {
            onCustomTabClosed = null
            closed()
        }
    }

    override fun onDestroy() {
        customTabsConnection?.let { unbindService(it) }
        customTabsConnection = null
        customTabsSession = null
        liveActivities.removeAll { it.get() == null || it.get() === this }
        super.onDestroy()
    }

    /** Marks every screen started from here as started by the app. */
    override fun startActivity(intent: Intent, options: Bundle?) {
        if (!intent.hasExtra(EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY)) {
            intent.putExtra(EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY, true)
        }
        super.startActivity(intent, options)
    }

    /**
     * The intent that brings the app back to its home screen (the launcher activity, over the
     * screens above it), with [navFrom] saying where the user left from.
     */
    fun getHomeIntent(navFrom: String): Intent =
        (packageManager.getLaunchIntentForPackage(packageName) ?: Intent(Intent.ACTION_MAIN).setPackage(packageName)).apply {
            putExtra("flipboard_nav_from", navFrom)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

    fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    /** Starts [intent] and hands its result to [listener]. */
    fun launchForResult(intent: Intent, requestCode: Int, listener: ResultListener) {
        startActivityForResultCallback(intent, requestCode, listener, null)
    }

    /** Starts [intent] with [options] and hands its result to [listener]. */
    @Suppress("DEPRECATION")
    fun startActivityForResultCallback(intent: Intent, requestCode: Int, listener: ResultListener, options: Bundle?) {
        resultListeners[requestCode] = listener
        if (!intent.hasExtra(EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY)) {
            intent.putExtra(EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY, true)
        }
        startActivityForResult(intent, requestCode, options)
    }

    @Deprecated("Results of launchForResult go to their listener")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListeners.remove(requestCode)?.onResult(requestCode, resultCode, data)
    }

    fun addBackPressListener(listener: BackPressListener) {
        backPressListeners.add(listener)
        backCallback.isEnabled = true
    }

    fun removeBackPressListener(listener: BackPressListener) {
        backPressListeners.remove(listener)
        backCallback.isEnabled = backPressListeners.isNotEmpty()
    }

    /** View models with constructor arguments come from the application graph's factory. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModels.factory(this, super.defaultViewModelProviderFactory)

    /** The toolbar in this screen's layout (id `toolbar`), if it has one. */
    val toolbar: FLToolbar?
        get() = findViewById(res.R.id.toolbar)

    /** Ids of the items shared from this screen. */
    fun sharedItems(): MutableSet<String> = sharedItemIds

    /**
     * Whether a child that scrolls sideways (a carousel in a feed) is on screen, and which side
     * swipes it leaves to the screen itself. A screen with a sideways gesture of its own reads
     * these, or overrides the two calls, to give way to the child.
     */
    var scrollableChildShown = false
        private set
    var scrollableChildPassesSwipeLeft = true
        private set
    var scrollableChildPassesSwipeRight = true
        private set

    open fun onScrollableChildShown(passSwipeLeft: Boolean, passSwipeRight: Boolean) {
        scrollableChildShown = true
        scrollableChildPassesSwipeLeft = passSwipeLeft
        scrollableChildPassesSwipeRight = passSwipeRight
    }

    open fun onScrollableChildHidden() {
        scrollableChildShown = false
        scrollableChildPassesSwipeLeft = true
        scrollableChildPassesSwipeRight = true
    }

    /**
     * Brings the screen up to date once work it waited on has finished. Here that ends the
     * loading indicator; screens whose content depends on that work reload it as well.
     */
    open fun refresh() {
        loadingState.setShowing(false).show()
    }

    private fun bindCustomTabsService() {
        if (customTabsConnection != null) return
        val browserPackage = CustomTabsClient.getPackageName(this, null) ?: return
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
                customTabsSession = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                customTabsSession = null
            }
        }
        if (CustomTabsClient.bindCustomTabsService(this, browserPackage, connection)) {
            customTabsConnection = connection
        }
    }

    /**
     * A progress indicator over the screen's content. Set whether it should be showing, then
     * [show] puts it on or takes it off the screen.
     */
    inner class LoadingState {
        private var showing = false
        private var indicator: View? = null

        fun setShowing(showing: Boolean): LoadingState {
            this.showing = showing
            return this
        }

        fun isShowing(): Boolean = showing

        fun show() {
            val root = rootView ?: return
            if (showing) {
                if (indicator == null) {
                    val progress = ProgressBar(this@FlipboardActivity).apply { isIndeterminate = true }
                    root.addView(progress, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                    indicator = progress
                }
            } else {
                indicator?.let { root.removeView(it) }
                indicator = null
            }
        }
    }

    companion object {
        const val EXTRA_LAUNCHED_BY_FLIPBOARD_ACTIVITY = "launched_by_flipboard_activity"

        private val liveActivities = ArrayList<WeakReference<FlipboardActivity>>()

        /** Runs [action] on every live screen of type [type]. */
        @JvmStatic
        fun <T : Activity> forEachActivity(type: Class<T>, action: (T) -> Unit) {
            liveActivities.mapNotNull { it.get() }
                .filter { type.isInstance(it) }
                .forEach { action(type.cast(it)!!) }
        }
    }
}
