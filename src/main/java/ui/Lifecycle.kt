package ui

import app.feed.bindToActivity
import flipboard.activities.FlipboardActivity
import io.reactivex.rxjava3.core.Observable

/**
 * Ties [observable] to [activity]: the stream ends when the activity is destroyed.
 */
fun <T : Any> bindToLifecycle(observable: Observable<T>, activity: FlipboardActivity): Observable<T> = observable.bindToActivity(activity)
