package flipboard.gui.section

import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.SectionBoardHelper
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * The sheet where the user picks the sub-topics a topic feed shows. It is the personalize sheet of
 * [BoardCustomizePresenter], opened from the overflow menu; saved changes refetch the feed.
 */
object CustomizeTopicSheet {

    /** The topic section to customize. */
    class Args(val section: Section)

    fun show(request: ActionRequest, args: Args) {
        BoardCustomizePresenter.show(
            request.activity,
            args.section,
            UsageEvent.MethodEventData.overflow_menu,
            request.eventSource
        ) { changed ->
            SectionBoardHelper.onBoardCustomized(request.activity, args.section, request.eventSource, changed)
        }
    }
}
