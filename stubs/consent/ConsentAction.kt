// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package qg

/** What the user did in a consent message. */
class ConsentAction(private val type: ActionType) {
    fun getType(): ActionType = type
}

enum class ActionType { ACCEPT_ALL, REJECT_ALL, SAVE_AND_EXIT, SHOW_OPTIONS, MSG_CANCEL, CUSTOM }

/** The page the privacy manager opens on. */
enum class ConsentPage { DEFAULT, PURPOSES, VENDORS }
