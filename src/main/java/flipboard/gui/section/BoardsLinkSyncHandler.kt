/*
 * Reacts to a boards response by finding the board whose remoteid matches link, storing its
 * version and board id in the shared refs, and adding one action per link to actionList. Links
 * already among that board's subsections get a toggle that adds or removes them from sectionLinks;
 * the others get an add-to-board action.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.BoardsResponse
import flipboard.model.FeedSectionLink
import flipboard.service.Section
import kotlin.jvm.internal.Ref
import res.StringRes
import util.ActionList
import app.feed.FeedTextSpans

internal class BoardsLinkSyncHandler(
	private val actionList: ActionList,
	private val versionRef: Ref.IntRef,
	private val boardIdRef: Ref.ObjectRef<String?>,
	private val links: List<FeedSectionLink>,
	private val link: FeedSectionLink,
	private val activity: FlipboardActivity,
	private val sections: Set<Section>,
	private val sectionLinks: MutableSet<FeedSectionLink>,
) : (BoardsResponse) -> Unit {
	override fun invoke(response: BoardsResponse) {
		actionList.setLoading(false)
		// Entries lacking a boardId or remoteid are dropped before matching; with no match, no
		// action is added and the refs keep their old values.
		val board = response.results.filter { !it.boardId.isNullOrEmpty() && !it.remoteid.isNullOrEmpty() }
			.firstOrNull { it.remoteid == link.remoteid }
		if (board != null) {
			versionRef.element = board.version
			boardIdRef.element = board.boardId
			for (sectionLink in links) {
				val isLinkedSection = board.subsections.any { it.remoteid == sectionLink.remoteid }
				if (isLinkedSection) {
					actionList.add(SectionMenuActions.createBoardLinkAction(activity, actionList, FeedTextSpans.formatHeading(sectionLink.title.orEmpty()), StringRes.addToBoard, StringRes.cancel, onToggle = { isLinked ->
						if (isLinked) {
							sectionLinks.add(sectionLink)
						} else {
							sectionLinks.remove(sectionLink)
						}
					}))
				} else {
					SectionMenuActions.addBoardAction(activity, actionList, sections, sectionLink)
				}
			}
		}
	}
}
