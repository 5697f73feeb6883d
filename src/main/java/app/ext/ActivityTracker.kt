package app.ext

import android.app.Activity
import app.rx.EventBus
import io.reactivex.rxjava3.core.Observable

object ActivityTracker {
    /**
     * isActive treats zero as inactive.
     */
    private var activityCount = 0

    private val eventBus = EventBus<ActivityEvent>()
    val activityEvents: Observable<ActivityEvent>
        get() = eventBus.stream

    fun isActive(): Boolean {
        return activityCount != 0
    }

    private fun onLastActivityClosed() {
        // Same zero check as onActivityStopped, but the event carries no activity.
        if (--activityCount == 0) {
            emitStarted(null)
        }
    }

    private fun emitStarted(activity: Activity?) {
        eventBus.emit(ActivityEvent.Started(activity))
    }

    private fun emitStopped(activity: Activity?) {
        eventBus.emit(ActivityEvent.Stopped(activity))
    }

    // Return true if app was not active
    fun onActivityStarted(activity: Activity): Boolean {
        // Emits only on the step from zero to one, before the increment.
        val wasInactive = activityCount == 0
        if (wasInactive) {
            emitStopped(activity)
        }
        activityCount++
        return wasInactive
    }

    // Return true if no activity remains active
    @Synchronized
    fun onActivityStopped(activity: Activity): Boolean {
        // Only the drop to zero emits, carrying the activity that stopped.
        if (--activityCount == 0) {
            emitStarted(activity)
            return true
        }
        return false
    }

    // Called when an activity closes
    // We'll wait a grace period, if no activity becomes active within that period, we'll emit 'started'
    fun postDelayedBackgroundCheck() {
        // The decrement runs 300 ms later, so an activity started within that window keeps the
        // count above zero and nothing is emitted.
        DimensionUtils.runDelayed(300) {
            onLastActivityClosed()
        }
    }

    fun onForegroundEntered() {
        // Do not emit if already active
        if (activityCount == 0) {
            emitStopped(null)
        }
        activityCount++
    }

    sealed class ActivityEvent(val activity: Activity?) {
        class Started(activity: Activity?) : ActivityEvent(activity)
        class Stopped(activity: Activity?) : ActivityEvent(activity)
    }
}
