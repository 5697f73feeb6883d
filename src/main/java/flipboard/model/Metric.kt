package flipboard.model

/**
 * One count shown on a profile or section ("follower", "magazine", ...): [value] is already
 * formatted by the server, [raw] is the number behind it.
 */
class Metric {
    var type: String? = null
    var value: String? = null
    var displayName: String? = null
    var raw: Long = 0
}
