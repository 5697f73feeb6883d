/*
 * Once registered with an Application, this stateless singleton passes every activity's start and
 * stop straight to ActivityTracker, in the order the platform reports them.
 */
package app.ext

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Feeds [ActivityTracker] from the Application's activity callbacks: each start and stop of an activity. */
object ActivityTrackerCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        ActivityTracker.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        ActivityTracker.onActivityStopped(activity)
    }

    /**
     * The interface requires these callbacks; they stay empty because only start and stop are
     * tracked.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
