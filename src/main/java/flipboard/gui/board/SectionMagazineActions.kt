package flipboard.gui.board

import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Usage logging for creating and editing magazines.
 */
object SectionMagazineActions {

    /**
     * Logs a magazine creation. [status] is 1 on success and 0 on failure; the id and title are known only
     * after a successful creation.
     */
    fun logMagazineCreate(visibility: MagazineVisibility, status: Int, navFrom: String?, descriptionLength: Int?,
                          magazineId: String? = null, magazineTitle: String? = null) {
        val event = UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
        event.set(UsageEvent.CommonEventData.type,
                if (visibility == MagazineVisibility.privateMagazine) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag)
        event.set(UsageEvent.CommonEventData.success, status)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        descriptionLength?.let { event.set(UsageEvent.CommonEventData.description_length, it) }
        magazineId?.let { event.set(UsageEvent.CommonEventData.magazine_id, it) }
        magazineTitle?.let { event.set(UsageEvent.CommonEventData.magazine_name, it) }
        event.submit()
    }

    /**
     * Logs one kind of edit ([type]: title/description or privacy) of the magazine shown in [section].
     * [status] is 1 on success and 0 on failure.
     */
    fun logMagazineEdit(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData?,
                        navFrom: String, status: Int) {
        val event = UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
        event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        event.set(UsageEvent.CommonEventData.type, type)
        method?.let { event.set(UsageEvent.CommonEventData.method, it) }
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.set(UsageEvent.CommonEventData.success, status)
        event.submit()
    }
}
