package flipboard.service

/** Tells listeners of the sync bus that [sectionId] changed on the server and [user]'s copy should be synced. */
class SectionSyncEvent(val user: UserStore, val sectionId: String)
