package flipboard.gui.section

/** What one button of the action bar shows: its count, whether it is on (liked), and usable. */
data class CoreActionState(val count: Int = 0, val isActive: Boolean = false, val isEnabled: Boolean = true)

/** The four buttons of a card's action bar. */
data class CoreActionStates(
    val like: CoreActionState = CoreActionState(),
    val comment: CoreActionState = CoreActionState(),
    val flip: CoreActionState = CoreActionState(),
    val share: CoreActionState = CoreActionState(),
) {
    operator fun get(type: ActionType): CoreActionState = when (type) {
        ActionType.LIKE -> like
        ActionType.COMMENT -> comment
        ActionType.FLIP -> flip
        ActionType.SHARE -> share
    }
}
