/*
 * Submission state: idle, pending, or failed with a FailureReason.
 */
package app.commentary

sealed class SubmitResult {

    object Idle : SubmitResult()

    object Pending : SubmitResult()

    class Failure(val failureReason: FailureReason) : SubmitResult()
}
