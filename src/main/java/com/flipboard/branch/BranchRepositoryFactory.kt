/*
 * Builds a BranchRepository and adapts a two-argument error reporter into the string logger that
 * the repository expects.
 */
package com.flipboard.branch

import android.content.Context
import android.content.Intent
import com.flipboard.data.models.BranchProperties

/**
 * A construction factory for [BranchRepository].
 */
object BranchRepositoryFactory {

    fun createRepository(
        context: Context,
        logBranchErrorToFirebase: (String) -> Unit,
        inviteUrlHandler: (String, BranchProperties) -> Intent
    ) = BranchRepository(context, logBranchErrorToFirebase, inviteUrlHandler)

    fun createErrorLogger(
        logToFirebaseFunction: (Throwable, String) -> Unit
    ): (String) -> Unit {
        // Each message is paired with a new RuntimeException carrying the same fixed text, so
        // every reported entry shares one exception message.
        return {
            logToFirebaseFunction.invoke(
                RuntimeException("There was a problem with a Branch URL"),
                it
            )
        }
    }
}
