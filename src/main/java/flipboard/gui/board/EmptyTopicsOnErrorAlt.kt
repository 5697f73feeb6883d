/*
 * Swallows any throwable and returns an Observable that completes at once with no topic list,
 * ending the stream quietly.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal object EmptyTopicsOnErrorAlt : (Throwable) -> ObservableSource<out List<TopicInfo>> {
    override fun invoke(e2: Throwable): ObservableSource<out List<TopicInfo>> {
        return Observable.empty()
    }
}
