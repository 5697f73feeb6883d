/*
 * Fills an overflow menu with actions for one section and carries them out when one is picked.
 * showMenu chooses which of add to Home, remove from Home and delete to offer, based on favorite
 * state, system-section status and magazine authorship. Each action is a callable object that
 * first runs the caller's onSelect hook, then either changes favorites and hands the result to
 * loadSectionAndAct, or starts deletion. tileColors is a shared palette that TocGridView cycles
 * through by tile position.
 */
package app.toc

import androidx.fragment.app.DialogFragment
import app.feed.SectionUtils
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.activities.FlipboardActivity
import flipboard.gui.OverflowMenu
import flipboard.gui.board.confirmDeleteBoard
import flipboard.gui.board.deleteSection
import flipboard.gui.board.loadSectionAndAct
import flipboard.io.FavoritesManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.ColorRes
import res.StringRes

object SectionMenu {
    fun showMenu(
        presenter: OverflowMenu,
        flipboardActivity: FlipboardActivity,
        section: Section,
        navMethod: UsageEvent.MethodEventData,
        navFrom: String,
        allowDelete: Boolean = true,
        allowRemoveFromHome: Boolean = true,
        onSelect: () -> Unit = {}
    ) {
        // Add and remove are exclusive: a section already in favorites can only be removed, and
        // only when allowRemoveFromHome is set. Otherwise it can be added unless it is a system
        // section.
        if (FavoritesManager.containsSection(section)) {
            if (allowRemoveFromHome) {
                presenter.addItem(
                    flipboardActivity.getString(StringRes.removeFromHome),
                    RemoveFromHomeAction(onSelect, flipboardActivity, section, navFrom, navMethod)
                )
            }
        } else {
            if (!SectionUtils.isSystemSection(section)) {
                presenter.addItem(
                    StringRes.addToHome,
                    onClick = AddToHomeAction(onSelect, section, navFrom, flipboardActivity, navMethod)
                )
            }
        }
        if (allowDelete) {
            var showDelete = true
            // Only the author of a magazine may delete it
            if (!section.isBoard) {
                // The magazine is looked up by the section's magazine target. If none is found or
                // it has no author, the id comparison is false and delete is hidden. Boards skip
                // this check, so they always get delete when allowDelete is set.
                val sectionMagazine =
                    FlipboardManager.instance.userService.findMagazine(section.meta.magazineTarget)
                showDelete = sectionMagazine?.author?.userid == FlipboardManager.instance.userService.userId
            }
            if (showDelete) {
                presenter.addItem(
                    flipboardActivity.getString(StringRes.deleteSection),
                    DeleteSectionAction(onSelect, section, flipboardActivity, navMethod, navFrom)
                )
            }
        }
    }

    /**
     * Invoking this only opens a confirmation dialog. The favorite is removed later, in
     * RemoveFromHomeConfirm, when the positive button is pressed.
     */
    internal class RemoveFromHomeAction(
        private val onSelect: () -> Unit,
        private val activity: FlipboardActivity,
        private val section: Section,
        private val navFrom: String,
        private val navMethod: UsageEvent.MethodEventData
    ) : () -> Unit {
        override fun invoke() {
            onSelect.invoke()
            ConfirmDialogFragment().apply {
                // Inside apply, a bare activity would resolve to the dialog fragment's own
                // activity, so the action's field is named explicitly.
                setTitle(this@RemoveFromHomeAction.activity.getString(StringRes.removeFromHome))
                setPositiveButton(StringRes.remove)
                setNegativeButton(StringRes.cancel)
                setListener(
                    RemoveFromHomeConfirm(section, navFrom, this@RemoveFromHomeAction.activity, navMethod)
                )
            }.show(activity, "remove_from_home")
        }

        class RemoveFromHomeConfirm(
            private val section: Section,
            private val navFrom: String,
            private val activity: FlipboardActivity,
            private val navMethod: UsageEvent.MethodEventData
        ) : DialogActionListener() {
            override fun onPositive(dialog: DialogFragment) {
                // The value returned by removeFavorite is passed on to loadSectionAndAct with the
                // remove_from_home event type, and navFrom fills both of its origin arguments.
                val s = FavoritesManager.removeFavorite(section, navFrom)
                s.loadSectionAndAct(
                    activity, navFrom, section, UsageEvent.EventDataType.remove_from_home,
                    navMethod, navFrom
                )
            }
        }
    }

    /**
     * Unlike removal, adding to Home asks for no confirmation and happens as soon as the item is
     * picked.
     */
    internal class AddToHomeAction(
        private val onSelect: () -> Unit,
        private val section: Section,
        private val navFrom: String,
        private val activity: FlipboardActivity,
        private val navMethod: UsageEvent.MethodEventData
    ) : () -> Unit {
        override fun invoke() {
            onSelect.invoke()
            val s = FavoritesManager.addFavorite(section, navFrom)
            s.loadSectionAndAct(
                activity, navFrom, section, UsageEvent.EventDataType.add_to_home, navMethod,
                navFrom
            )
        }
    }

    internal class DeleteSectionAction(
        private val onSelect: () -> Unit,
        private val section: Section,
        private val activity: FlipboardActivity,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String
    ) : () -> Unit {
        override fun invoke() {
            onSelect.invoke()
            // Boards go through a confirmation keyed by their board id; other sections are
            // deleted directly.
            if (section.isBoard) {
                // A board without a boardId makes invoke return here with nothing deleted, even
                // though onSelect has already run.
                confirmDeleteBoard(
                    section,
                    activity,
                    section.boardId ?: return,
                    navMethod,
                    navFrom
                )
            } else {
                deleteSection(activity, section, navMethod, navFrom)
            }
        }
    }

    @JvmStatic
    val tileColors: IntArray = intArrayOf(
        ColorRes.tileColorFirst,
        ColorRes.tileColorSecond,
        ColorRes.tileColorThird,
        ColorRes.tileColorFourth
    )
}
