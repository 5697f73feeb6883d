package testing

import android.app.Activity
import android.app.ActivityThread
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import flipboard.R
import flipboard.gui.board.HomeCarouselActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Starts the launcher (Home), taps its bottom tab [tab] and then [control], and starts the screen that opens. */
fun openFromHome(tab: Int, control: Int): Activity {
    val app = RuntimeEnvironment.getApplication()
    val home = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    home.findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(tab).performClick()
    home.findViewById<View>(control).performClick()
    return startNext()
}

/** Creates the content providers the manifest declares, as Android does when it starts the app's process (Robolectric doesn't). */
fun startProviders() {
    val app = RuntimeEnvironment.getApplication()
    @Suppress("UNCHECKED_CAST")
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority) }
}

/** Starts the screen the app asked for last, as Android does. */
fun startNext(): Activity {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/**
 * Types [query] into the search screen's field and presses Enter, as a user does: after the
 * suggestions for it show, so a lookup still on its way never covers the results.
 */
fun EditText.search(query: String) {
    setText(query)
    val flipper = rootView.findViewById<ViewFlipper>(R.id.search_view_result_view_flipper)
    if (query.isNotBlank()) until("suggestions for $query") { flipper.displayedChild == 1 && !rootView.findViewById<View>(R.id.search_view_spinner).isShown }
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
}

/** Taps the row or button that shows [text] under this view, once it is shown. */
fun View.tap(text: String) {
    until("$text shown") { text in visibleTexts(this) }
    var view: View = shown(this, text)!!
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

private fun shown(view: View, text: String): View? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView -> view.takeIf { it.text.toString() == text }
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
    else -> null
}

/**
 * Pauses, stops and destroys the activities this test left open and takes their windows off the
 * screen, as Android does when they close, and runs their last frames. One left open stays
 * subscribed to the app's process-wide events, and a later test's events would reach it (each Home
 * left open reloads its boards and magazines from that test's server). Compose's main-thread
 * dispatcher is one per process too, but Robolectric empties the main looper between tests: work
 * it had posted and not yet run would be lost, and a later test's Compose views would never
 * recompose.
 */
fun closeActivities() {
    val records = ReflectionHelpers.getField<Map<*, *>>(ActivityThread.currentActivityThread(), "mActivities")
    val instrumentation = ShadowInstrumentation.getInstrumentation()
    records.values.map { ReflectionHelpers.getField<Activity>(it, "activity") }.filterNot { it.isDestroyed }.forEach {
        val state = (it as? LifecycleOwner)?.lifecycle?.currentState ?: Lifecycle.State.CREATED
        if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(it)
        if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(it)
        instrumentation.callActivityOnDestroy(it)
        if (it.window.decorView.isAttachedToWindow) it.windowManager.removeViewImmediate(it.window.decorView)
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}
