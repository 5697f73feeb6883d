/*
 * Links a Branch session to app navigation: initBranch starts the repository session and, on each
 * callback, applyProperties opens the app before the caller's listener runs.
 */
package com.flipboard.branch

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.flipboard.data.models.BranchProperties

class BranchViewModel(
    private val branchRepository: BranchRepository,
    private val branchHelper: BranchHelper,
    private val openAppFunction: (String?) -> Unit,
    private val updateDeepLinkProperties: (String, String) -> Unit
) : ViewModel() {

    private fun applyProperties(properties: BranchProperties?) {
        if (properties == null) {
            // Without properties the app opens with no URL.
            openAppFunction(null)
        } else {
            branchHelper.setProperties(properties)
            // The helper receives the properties before its URL is read.
            openAppFunction(branchHelper.getUrl())
            updateDeepLinkProperties(properties.remoteId, properties.referringLink)
        }
    }

    fun initBranch(
        activity: Activity,
        branchSetupCompleteListener: (BranchProperties?) -> Unit
    ) {
        branchRepository.initSession(activity) {
            applyProperties(it)
            branchSetupCompleteListener(it)
        }
    }
}
