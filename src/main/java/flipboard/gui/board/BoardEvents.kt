package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.Magazine
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Logs the creation of a magazine or board of [type]: [success] is 1 or 0; [title] names what was made. */
fun createMagazineEvent(type: String, success: Int, navFrom: String, title: String? = null) {
    UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
        .set(UsageEvent.CommonEventData.type, type)
        .set(UsageEvent.CommonEventData.success, success)
        .set(UsageEvent.CommonEventData.nav_from, navFrom)
        .set(UsageEvent.CommonEventData.magazine_name, title)
        .submit()
}

/** Logs an edit of [section] (for example adding it to Home): [success] is 1 or 0. */
fun logEditEvent(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData?, navFrom: String, success: Int) {
    UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.section)
        .set(UsageEvent.CommonEventData.type, type)
        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
        .set(UsageEvent.CommonEventData.method, method)
        .set(UsageEvent.CommonEventData.nav_from, navFrom)
        .set(UsageEvent.CommonEventData.success, success)
        .submit()
}

/** Opens [magazine]'s feed; [referringSectionId] is the section the user came from, if any. */
fun openMagazine(magazine: Magazine, activity: FlipboardActivity, referringSectionId: String?, navFrom: String) {
    val remoteId = magazine.remoteid ?: return
    SectionLinkHandler.Target(remoteId, magazine.title).navigate(activity, navFrom, referringSectionId)
}

/**
 * Offers to make a magazine or board of the user's own: opens the create-magazine screen, with
 * [sectionId] as the section it starts from.
 */
fun showMakeMagazineOptions(activity: FlipboardActivity, isPromoted: Boolean, navFrom: String, sectionId: String?) {
    CreateMagazineHelper.launchCreateMagazine(activity, CreateCustomMagazineActivity.Type.Magazine, isPromoted, navFrom, 1, sectionId)
}
