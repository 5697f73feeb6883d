package ext

/**
 * Observer of a sender's changes: the sender, what changed, and an argument that goes with it.
 */
interface SectionCallback<S, M, A> {
    fun notify(sender: S, message: M, arg: A)
}
