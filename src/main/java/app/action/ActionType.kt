/*
 * Models actions as a sealed hierarchy, so a `when` over ActionType can cover every case.
 * Singleton cases carry no data, Route groups the routing cases, and every UrlAction subtype
 * carries a url. MessageAction adds label, value, target and timestamp, which ChoiceAction and
 * ToggleAction share, while ImageAction and SubmitAction also carry the ActionResult marker.
 */
package app.action

import android.graphics.drawable.Drawable

sealed class ActionType {

    /**
     * A marker with no members; in this hierarchy only ImageAction and SubmitAction implement it.
     */
    interface ActionResult

    object Accept : ActionType()

    object Cancel : ActionType()

    object Dismiss : ActionType()

    /**
     * Ignore and OpenDomain sit under this sealed subgroup, so both can be matched together as a
     * Route.
     */
    sealed class Route : ActionType()

    object Ignore : Route()

    class OpenDomain(
        val urlDomain: String
    ) : Route()

    sealed class UrlAction(
        url: String,
    ) : ActionType() {

        val url: String

        init {
            this.url = url
        }
    }

    /**
     * Because value is private, callers of these instances can read label, target and timestamp
     * but not value.
     */
    sealed class MessageAction(
        url: String,
        val label: String?,
        private val value: String?,
        val target: String?,
        val timestamp: Long,
    ) : UrlAction(url)

    class ChoiceAction(
        url: String,
        val choiceA: String?,
        val choiceB: String?,
        val choiceC: String?,
        val choiceD: String?,
        label: String?,
        value: String?,
        target: String?,
        timestamp: Long
    ) : MessageAction(
        url = url,
        label = label,
        value = value,
        target = target,
        timestamp = timestamp
    )

    class ImageAction(
        url: String,
        val drawable: Drawable,
    ) : UrlAction(url), ActionResult

    class SubmitAction(
        url: String,
        val title: String?,
        private val message: String?,
        val hint: String?,
        val value: String?,
        val placeholder: String?,
        val label: String?,
        val createdAt: Long,
    ) : UrlAction(url), ActionResult

    class ToggleAction(
        url: String,
        val onLabel: String?,
        val enabled: Boolean,
        val offLabel: String?,
        val defaultValue: String?,
        label: String?,
        value: String?,
        target: String?,
        timestamp: Long
    ) : MessageAction(
        url = url,
        label = label,
        value = value,
        target = target,
        timestamp = timestamp
    )
}
