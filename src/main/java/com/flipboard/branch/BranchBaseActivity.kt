package com.flipboard.branch

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.feed.LocationErrorReporter
import firstlaunch.FirstLaunchState

/**
 * Base of the activity that receives invite links: supplies the [BranchViewModel] with its
 * collaborators. The link's target opens in the app's launch screen, and the linked section and
 * referring link are kept for the first-launch usage events.
 */
abstract class BranchBaseActivity : AppCompatActivity() {

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val repository = BranchRepositoryFactory.createRepository(
                    applicationContext,
                    BranchRepositoryFactory.createErrorLogger { throwable, message -> LocationErrorReporter.report(throwable, message) },
                    { url, _ -> Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url) }
                )
                return BranchViewModel(repository, branchHelper, ::openApp) { remoteId, referringLink ->
                    FirstLaunchState.setSectionId(remoteId)
                    FirstLaunchState.setReferUrl(referringLink)
                } as T
            }
        }

    /** Opens the app's launch screen, at [url] when there is one. */
    private fun openApp(url: String?) {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        url?.let { intent.data = Uri.parse(it) }
        startActivity(intent)
    }

    companion object {
        /** The properties of the last invite link, shared with the screens it opens. */
        val branchHelper = BranchHelper()
    }
}
