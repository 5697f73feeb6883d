/*
 * Turns a customize-board response into a stream of its topic groups, emitting one item per group
 * in list order.
 */
package flipboard.gui.board

import flipboard.model.flapresponse.CustomizeBoardResponse
import flipboard.model.flapresponse.TopicGroup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import kotlin.jvm.internal.Ref

class GroupsFromResponse(isSingleGroup: Ref.BooleanRef) :
        (CustomizeBoardResponse) -> ObservableSource<out TopicGroup> {
    private val isSingleGroup: Ref.BooleanRef
    override fun invoke(response: CustomizeBoardResponse): ObservableSource<out TopicGroup> {
        // This is stored in the shared ref before any group is emitted, so a consumer such as
        // ShowTopicGroup can read it while handling each group. Zero groups, or two or more, give
        // false.
        isSingleGroup.element = response.groups.size == 1
        return Observable.fromIterable<TopicGroup>(response.groups)
    }

    init {
        this.isSingleGroup = isSingleGroup
    }
}
