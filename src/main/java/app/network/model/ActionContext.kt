package app.network.model

import qg.ActionType as ActionKind
import og.Environment
import kotlinx.serialization.json.JsonObject as u_2

/**
 * Not a data class, so equality and hashing are by reference.
 */
class ActionContext(
    val env: Environment,
    val actionType: ActionKind,
    val body: u_2,
)
