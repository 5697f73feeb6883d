package invites

import flipboard.model.Invite
import java.util.concurrent.ConcurrentHashMap

/**
 * Magazine contributor invites that arrived with section feeds, kept by the id of the section
 * they came with until they are accepted.
 */
class InviteManager {
    private val invites = ConcurrentHashMap<String, Invite>()

    /** A later invite for the same section replaces the earlier one. */
    fun addInvite(sectionId: String, invite: Invite) {
        invites[sectionId] = invite
    }

    fun find(sectionId: String?): Invite? = sectionId?.let { invites[it] }

    fun remove(sectionId: String) {
        invites.remove(sectionId)
    }

    companion object {
        @JvmField
        val instance = InviteManager()
    }
}
