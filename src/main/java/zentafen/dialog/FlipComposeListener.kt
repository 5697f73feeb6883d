package zentafen.dialog

/**
 * The screen that opened the flip dialog: it creates a magazine when the user asks for a new one,
 * and hears when an item was flipped.
 */
interface FlipComposeListener {
    /** Opens magazine creation; [onCreated] gets the new magazine's id, or null when none was made. */
    fun onCreateMagazine(onCreated: (magazineId: String?) -> Unit)

    /** The flip went into the magazines with these ids. */
    fun onFlipped(magazineIds: List<String>)
}
