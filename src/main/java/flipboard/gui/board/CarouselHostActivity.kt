package flipboard.gui.board

import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import flipboard.activities.ActivityViewModel
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Base of the screens that host a carousel of pages (the home screen). The screen names the
 * page on show, its section and items; it may be the root of its task, in which case a back
 * press nobody consumes sends the task to the background instead of closing the screen.
 */
abstract class CarouselHostActivity : FlipboardActivity() {

    /** True for the app's home screen. */
    var isHomeActivity = false

    /** Whether a horizontal swipe from the edge may close the screen. */
    var allowSwipeBack = true

    private var isRootActivity = false

    /** Hides and restores the system bars while a page is shown full screen. */
    val fullScreenHelper: FullScreenHelper by lazy { FullScreenHelper() }

    /** The view model that holds the screen's state across re-creation. */
    abstract fun createViewModel(): ActivityViewModel

    /** The items of the page on show. */
    abstract fun getFeedItems(): List<FeedItem>

    /** The name of the page on show. */
    abstract fun getNavTitle(): String

    /** The section of the page on show, if it has one. */
    abstract fun getCurrentSection(): Section?

    /**
     * Marks the screen as the root of its task: a back press that [setBackPressedHandler]'s
     * handler does not consume then moves the task to the background.
     */
    fun setRootActivity(isRoot: Boolean) {
        isRootActivity = isRoot
    }

    /** [handler] is asked first on each back press and returns true when it consumed it. */
    fun setBackPressedHandler(handler: () -> Boolean) {
        addBackPressListener {
            handler() || (isRootActivity && moveTaskToBack(true))
        }
    }

    /** The container of the screen's layout. */
    fun getContentRoot(): View = getRootView()

    inner class FullScreenHelper {
        private var active = false

        fun isActive(): Boolean = active

        /** Hides the system bars. */
        fun enter() {
            active = true
            WindowInsetsControllerCompat(window, getContentRoot()).run {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }

        /** Shows the system bars again. */
        fun exit() {
            active = false
            WindowInsetsControllerCompat(window, getContentRoot()).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
