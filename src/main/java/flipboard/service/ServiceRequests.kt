package flipboard.service

/**
 * Answers of the server calls made for a section or magazine.
 */
object ServiceRequests {
    /** Hears one call's answer: its result, or the server's error text. */
    abstract class Callback<T> {
        abstract fun onSuccess(result: T?)

        abstract fun onFailure(error: String?)
    }
}
