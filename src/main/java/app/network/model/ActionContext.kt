package app.network.model

import app.actionkind.ActionKind
import app.environment.Environment
import nm.u_2

/**
 * Not a data class, so equality and hashing are by reference.
 */
class ActionContext(
    val env: Environment,
    val actionType: ActionKind,
    val body: u_2,
)
