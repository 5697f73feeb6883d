package reactive

import io.reactivex.rxjava3.core.Observable
import lifecycle.LifecycleEvent

/** Something whose lifecycle steps can be observed as they happen. */
interface LifecycleProvider {
    fun lifecycle(): Observable<LifecycleEvent>
}
