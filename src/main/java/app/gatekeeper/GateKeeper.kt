/*
 * Holds one named boolean gatekeeper flag, with value equality from the data class.
 */
package app.gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean
)
