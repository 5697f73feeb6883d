/*
 * Reasons a submission can fail, carried by SubmitResult.Failure.
 */
package app.commentary

enum class FailureReason {

    UNVERIFIED_USER,
    TOXIC_COMMENT_WARNING,
    OTHER
}
