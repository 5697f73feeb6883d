package feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/** Opens pages in a browser's custom tab. */
object CustomTabsHelper {

    /**
     * Opens [uri] in a custom tab of the browser that supports them, carrying [shareText] as the
     * text a share from the tab sends. With no such browser, [fallback] opens the page instead.
     */
    fun openCustomTab(
        activity: Activity,
        customTabsIntent: CustomTabsIntent,
        uri: Uri,
        shareText: String?,
        fallback: (Context, Uri) -> Unit
    ) {
        val packageName = CustomTabsClient.getPackageName(activity, null)
        if (packageName == null) {
            fallback(activity, uri)
            return
        }
        customTabsIntent.intent.setPackage(packageName)
        if (shareText != null) {
            customTabsIntent.intent.putExtra(Intent.EXTRA_TEXT, shareText)
        }
        customTabsIntent.launchUrl(activity, uri)
    }
}
