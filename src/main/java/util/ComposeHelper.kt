/*
 * Builds the flip compose dialog and reports its outcome to the caller. A local flag is shared by
 * the dialog listener and a lifecycle observer. Posting sets the flag and reports RESULT_OK with
 * the posted magazine ids. The dialog's destruction reports RESULT_CANCELED only if the flag was
 * never set.
 */
package util

import android.app.Activity
import android.content.Intent
import com.flipboard.data.models.Magazine
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.gui.board.CreateMagazineHelper
import flipboard.model.FeedSectionLink
import zentafen.dialog.FlipComposeListener
import zentafen.dialog.ZentaFenDialog

/**
 * Opens the flip compose dialog from a feed's header, with the feed's magazine chosen when the
 * feed is one. The result comes back through [openCompose]'s callback under the caller's request
 * code: RESULT_OK once something was flipped, RESULT_CANCELED when the dialog closes without it.
 */
object ComposeHelper {

    fun openCompose(
        activity: FlipboardActivity,
        profileSectionLink: FeedSectionLink?,
        sectionId: String,
        requestCode: Int,
        onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit,
    ) {
        // The feed's section is preselected only when it is one of the user's own magazines;
        // otherwise null is passed and nothing is chosen.
        val selectedMagazineId = sectionId.takeIf { id -> activity.isOwnMagazine(id) }
        // Must be set before the dialog is destroyed, or a cancel would be reported after a
        // successful flip.
        var flipped = false
        val listener = object : FlipComposeListener {
            override fun onCreateMagazine(onCreatedCallback: (String?) -> Unit) {
                // A canceled or failed creation hands the dialog null instead of the new
                // magazine's id.
                CreateMagazineHelper.launchCreateMagazine(
                    activity, CreateCustomMagazineActivity.Type.Magazine, false, "flip_compose", 0,
                    sectionId = sectionId, targetId = profileSectionLink?.remoteid
                ) { _, resultCode, data ->
                    onCreatedCallback(if (resultCode == Activity.RESULT_OK) data?.getStringExtra("magazine_id") else null)
                }
            }

            override fun onMagazinesPosted(magazinesPosted: List<Magazine>, createdNew: Boolean, count: Int) {
                flipped = true
                onResult(requestCode, Activity.RESULT_OK, Intent().putExtra("magazine_ids", magazinesPosted.map { it.id }.toTypedArray()))
            }

            // Left empty because the cancel result comes from the destroy observer.
            override fun onCancelled() {
            }
        }
        val dialog = ZentaFenDialog.createWithArgs(null, listener, selectedMagazineId, fromSectionId = sectionId)
        dialog.lifecycle.addObserver(object : androidx.lifecycle.DefaultLifecycleObserver {
            override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
                // Runs whichever way the dialog closed.
                if (!flipped) onResult(requestCode, Activity.RESULT_CANCELED, null)
            }
        })
        dialog.show(activity.supportFragmentManager, "flip_compose")
    }

    /**
     * Matches the remote ids of the user's magazines; the receiver activity itself is not used.
     */
    private fun FlipboardActivity.isOwnMagazine(sectionId: String): Boolean =
        flipboard.service.FlipboardManager.instance.user.magazines.any { it.remoteid == sectionId }
}
