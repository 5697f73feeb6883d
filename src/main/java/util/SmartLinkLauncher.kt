package util

import android.app.Activity
import flipboard.gui.section.SectionLinkHandler
import io.branch.referral.Branch

/**
 * Opens the smart link the app was launched from: the section whose id the link's data carries
 * under "remote_id" (the key the app's shared links are made with).
 */
object SmartLinkLauncher {
    /**
     * Opens the section of the smart link the launch came from and reports the tap from
     * [navFrom]. The report names the section, or [target] when the link data names none; then
     * nothing is opened.
     */
    fun open(activity: Activity, navFrom: String, target: String) {
        val remoteId = Branch.getAutoInstance(activity).latestReferringParams
            ?.optString("remote_id")
            ?.takeUnless { it.isEmpty() }
        UsageHelper.trackTap(activity, navFrom, remoteId ?: target)
        if (remoteId != null) {
            SectionLinkHandler.fromId(remoteId).navigate(activity, navFrom)
        }
    }
}
