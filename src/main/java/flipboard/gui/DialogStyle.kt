package flipboard.gui

/** The look of a dialog: the theme it is built with (0 for the activity's default). */
enum class DialogStyle(val themeResId: Int) {
    DEFAULT(0),
}
