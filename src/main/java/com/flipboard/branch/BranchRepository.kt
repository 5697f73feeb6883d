/*
 * Wraps the Branch SDK to start sessions, read cached referral data and create short links,
 * decoding Branch's JSON into BranchProperties. initSession passes the launch intent's data to a
 * Branch session whose callback goes through handleBranchResponse to the caller's listener, while
 * getCachedProperties reads the last referral parameters directly. Both paths set isInitialized
 * once they decode properties, and errors leave as strings through logToFirebase.
 */
package com.flipboard.branch

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.flipboard.data.models.BranchProperties
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import org.json.JSONObject
import serialization.getJson

/**
 * This class is intended to handle all the network
 * stuff around Branch urls.
 */
class BranchRepository(
    context: Context,
    private val logToFirebase: (String) -> Unit,
    private val inviteUrlHandler: (String, BranchProperties) -> Intent
) {
    /**
     * Set to true by handleBranchResponse when JSON arrives and by getCachedProperties after a
     * successful decode; the shown code never sets it back to false.
     */
    var isInitialized: Boolean = false
        private set
    companion object {

        private fun handleBranchResponse(
            branchSetupCompleteListener: (BranchProperties?) -> Unit,
            repository: BranchRepository,
            jsonObject: JSONObject?,
            error: BranchError?
        ) {
            // A decode failure, which kotlinx.serialization reports as a subtype of
            // IllegalArgumentException, sends null to the listener and skips both the flag and the
            // error log.
            try {
                val properties: BranchProperties? = jsonObject?.let {
                    getJson().decodeFromString<BranchProperties>(jsonObject.toString())
                }
                branchSetupCompleteListener(properties)
                if (jsonObject != null) repository.isInitialized = true
                error?.let {
                    repository.logToFirebase(it.message)
                }
            } catch (e: IllegalArgumentException) {
                branchSetupCompleteListener(null)
            }
        }
    }

    init {
        // Obtains the Branch instance at construction so it exists before any session or link
        // call.
        Branch.getAutoInstance(context)
    }

    suspend fun getBranchDeepLink(
        context: Context,
        properties: BranchProperties
    ): Flow<Intent> = callbackFlow {
        val linkProperties = LinkProperties().addBranchProperties(properties)
        BranchUniversalObject().generateShortUrl(context, linkProperties) { url, error ->
            if (url == null) {
                cancel("There was an error creating a branch deeplink: ${error?.message}")
            }
            trySendBlocking(url).onFailure {
                logToFirebase.invoke(
                        it?.stackTraceToString()
                                ?: "Error emitting branch deeplink"
                )
            }
            channel.close()
        }
        awaitClose { }
    }.map {
        inviteUrlHandler(it, properties)
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun getCachedProperties(context: Context): BranchProperties? {
        // Null when Branch holds no referring params or when they fail to decode.
        val cachedProperties: BranchProperties? = Branch.getAutoInstance(context).latestReferringParams?.let {
            try {
                val properties: BranchProperties = getJson().run {
                    decodeFromString<BranchProperties>(it.toString())
                }
                isInitialized = true
                properties
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return cachedProperties
    }

    fun initSession(
        activity: Activity,
        branchSetupCompleteListener: (BranchProperties?) -> Unit
    ) {
        val data = activity.intent.data
        Branch.sessionBuilder(activity)
            .withCallback { jsonObject: JSONObject?, error: BranchError? ->
                handleBranchResponse(
                    branchSetupCompleteListener,
                    this,
                    jsonObject,
                    error
                )
            }
            .withData(data)
            .init()
    }
}
