/*
 * Turns the application's activity lifecycle callbacks into a stream of start and stop events. The
 * first read of events registers one callback object with the application context, and that object
 * pushes into the shared subject. The subject keeps no history, so a subscriber sees only the
 * transitions that happen after it subscribes.
 */
package ext

import android.app.Activity
import android.app.Application
import android.os.Bundle
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Reports when any activity of the app starts or stops. It registers itself with the
 * application the first time [events] is read.
 */
object AppStateHelper {

    sealed class Event(val activity: Activity) {
        class Started(activity: Activity) : Event(activity)
        class Stopped(activity: Activity) : Event(activity)
    }

    /**
     * Serialized so that onNext calls coming from different threads are delivered one at a time.
     */
    private val subject = PublishSubject.create<Event>().toSerialized()

    val events: Observable<Event> by lazy {
        (FlipboardManager.instance.appContext.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) = subject.onNext(Event.Started(activity))
            override fun onActivityStopped(activity: Activity) = subject.onNext(Event.Stopped(activity))
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        // hide() keeps readers from casting the stream back to the subject and posting events
        // themselves.
        subject.hide()
    }
}
