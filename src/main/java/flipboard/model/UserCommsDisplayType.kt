package flipboard.model

/** The view a user communication is drawn in. */
enum class UserCommsDisplayType {
    SLIDE_UP_SHEET,
    HINT,
    FULL_SCREEN,
    SNACKBAR,
    TOAST
}
