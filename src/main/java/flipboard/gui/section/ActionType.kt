package flipboard.gui.section

/** The buttons of a card's action bar. */
enum class ActionType {
    LIKE, COMMENT, FLIP, SHARE
}
