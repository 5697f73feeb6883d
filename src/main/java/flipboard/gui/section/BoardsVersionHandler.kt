/*
 * Stops the loading state, stores the section's board id and the first result's version in the
 * shared refs, then shows the boards menu with the captured selections.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.BoardsResponse
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import kotlin.jvm.internal.Ref
import util.ActionList

internal class BoardsVersionHandler(
	private val actionList: ActionList,
	private val boardIdRef: Ref.ObjectRef<String?>,
	private val section: Section,
	private val versionRef: Ref.IntRef,
	private val links: List<FeedSectionLink>,
	private val activity: FlipboardActivity,
	private val item: FeedItem,
	private val sectionLinks: Set<FeedSectionLink>,
	private val otherLinks: Set<FeedSectionLink>,
	private val sections: Set<Section>,
	private val confirmed: Ref.BooleanRef,
	private val cancelled: Ref.BooleanRef,
) : (BoardsResponse) -> Unit {
	override fun invoke(response: BoardsResponse) {
		actionList.setLoading(false)
		val firstBoard = response.results.firstOrNull()
		boardIdRef.element = section.boardId
		// An empty result stores 0, so the final flag below is false only when the section has no
		// board id or the first board's version is -1.
		versionRef.element = firstBoard?.version ?: 0
		SectionMenuActions.showBoardsMenu(links, activity, actionList, item, sectionLinks, otherLinks, sections, confirmed, cancelled, versionRef.element != -1 && boardIdRef.element != null)
	}
}
