package flipboard.model

/**
 * An invitation to contribute to a magazine, sent with a section's metadata.
 */
class Invite {
    var title: String? = null
    var magazineTarget: String? = null
    var inviteToken: String? = null
    var inviteFailureMessage: String? = null
}

/** The invite kept for a section whose invitation could not be used; only its message is set. */
val invalidInvite = Invite()
