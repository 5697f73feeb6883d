package zentafen.dialog

import com.flipboard.data.models.Magazine

/**
 * Hears the outcome of flipping an item into magazines: the magazines it went into, a cancel, or
 * a request to make a new magazine to flip into.
 */
interface CreateMagazineListener {
    /** The item went into [magazinesPosted]; [createdNew] when one was made for it, [count] the taps it took. */
    fun onMagazinesPosted(magazinesPosted: List<Magazine>, createdNew: Boolean, count: Int)

    fun onCancelled()

    /** Opens magazine creation; [onCreatedCallback] gets the new magazine's id, or null when none was made. */
    fun onCreateMagazine(onCreatedCallback: (String?) -> Unit)
}
