package flipboard.model.flapresponse

/**
 * Outcome of accepting a contributor invite. When a requirement fails (error 1118) it names the
 * failed requirements and, for an incomplete profile, what is missing.
 */
class AcceptInviteResponse : FlipboardBaseResponse() {
    var failedRequirements: List<String>? = null
    var emailVerifiedRequirementDisplayReason: String? = null
    private var validationErrors: Map<String, String>? = null

    /** Missing profile fields, keyed by field, with a message for each. */
    fun getValidationErrors(): Map<String, String> = validationErrors ?: emptyMap()

    fun hasEmailVerifiedRequirementFailed(): Boolean = failedRequirements?.contains(REQUIREMENT_EMAIL_VERIFIED) == true

    fun hasProfileCompletenessRequirementFailed(): Boolean =
        failedRequirements?.contains(REQUIREMENT_PROFILE_COMPLETENESS) == true

    companion object {
        const val REQUIREMENT_EMAIL_VERIFIED = "emailVerified"
        const val REQUIREMENT_PROFILE_COMPLETENESS = "profileCompleteness"
    }
}
