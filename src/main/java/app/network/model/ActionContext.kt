/*
 * Bundles an environment, an action kind and a JSON body into one read-only holder.
 */
package app.network.model

import qg.ActionType as ActionKind
import og.Environment
import kotlinx.serialization.json.JsonObject

class ActionContext(
    val env: Environment,
    val actionType: ActionKind,
    val body: JsonObject,
)
