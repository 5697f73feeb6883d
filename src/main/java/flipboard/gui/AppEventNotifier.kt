package flipboard.gui

import app.feed.bindToActivity
import app.rx.EventBus
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Tells the screens how many notifications the user has not seen yet, so a tab can mark that
 * there is something new.
 */
object AppEventNotifier {
    private val counts = EventBus<Int>()

    /** The last count posted; a listener added later is told it first. */
    @Volatile
    var unseenCount: Int = 0
        private set

    /** Posts the number of unseen notifications to every listener. */
    fun postNotificationsCount(count: Int) {
        unseenCount = count
        counts.post(count)
    }

    /**
     * Calls [listener] on the main thread with the current count and with every later one, for
     * as long as [activity] lives.
     */
    fun addListener(activity: FlipboardActivity, listener: (Int) -> Unit) {
        counts.events()
            .startWithItem(unseenCount)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToActivity(activity)
            .subscribe({ listener(it) }, { it.printStackTrace() })
    }
}
