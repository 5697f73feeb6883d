/*
 * Extension functions that add section-related entries to an OverflowMenu. Each added item first
 * calls onSelect and then opens a follow-up screen, forwarding navMethod and navFrom to it.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.OverflowMenu
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringRes
import app.ext.format

fun OverflowMenu.showSectionNavMenu(flipboardActivity: FlipboardActivity,
                                    section: Section,
                                    navMethod: UsageEvent.MethodEventData,
                                    navFrom: String,
                                    onSelect: () -> Unit
) {
    // Simple feeds get an options item titled with the section name that opens the section menu.
    // Other sections get a customize item, whose result goes to SectionCustomizeHandler.
    if (section.isSimpleFeed) {
        val label: String = format(flipboardActivity.getString(StringRes.section_option_format), section.title)
        this.addItem(label) {
            // onSelect runs before the next screen opens, letting the caller react to the choice
            // first.
            onSelect()
            showSectionMenu(flipboardActivity, section, navMethod, navFrom)
        }
    } else {
        this.addItem(StringRes.customize_feed) {
            onSelect()
            BoardCustomizePresenter.show(flipboardActivity, section, navMethod, navFrom)
                {
                    SectionCustomizeHandler.onCustomizeResult(flipboardActivity, section, navFrom, it)
                }
        }
    }
}

fun OverflowMenu.showOwnerNavMenu(flipboardActivity: FlipboardActivity,
                                  section: Section,
                                  navMethod: UsageEvent.MethodEventData,
                                  navFrom: String,
                                  onSelect: () -> Unit
                                  ) {
    val accessor = FlipboardManager.Companion
    val magazine = accessor.instance.user.findMagazine(section.meta.magazineTarget)
    // An item is added only when the magazine target resolves to a magazine whose author is the
    // current user; otherwise the menu is left unchanged.
    if (magazine != null && accessor.instance.user.uid == magazine.author.userid) {
        val label = format(flipboardActivity.getString(StringRes.section_option_format), section.title)
        this.addItem(label) {
            onSelect()
            SectionMagazineActions.showMagazineOptions(flipboardActivity, section, magazine, navMethod, navFrom)
        }
    }
}
