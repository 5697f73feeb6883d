/*
 * Builds a plain ListView of follower names and fills it from a single server request made when
 * the view is created. Each row's position indexes the parallel list of section links, and a tap
 * on a row opens that follower's profile.
 */
package ui

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.SectionLinkHandler
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager

/**
 * The followers of the user [userId], listed by name as the server sends them; tapping one opens
 * that follower's profile. [profileRemoteId] is the profile the list was opened from.
 */
class FollowerView(
    private val activity: FlipboardActivity,
    private val userId: String,
    private val profileRemoteId: String?
) {
    fun createView(): View {
        // Both lists are appended in the same order, so a row position picks its link.
        val followers = ArrayList<FeedSectionLink>()
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
        val list = ListView(activity)
        list.adapter = adapter
        // A follower without a remote id opens nothing.
        list.setOnItemClickListener { _, _, position, _ ->
            followers.getOrNull(position)?.remoteid?.let { remoteId ->
                SectionLinkHandler.fromId(remoteId).navigate(activity, "profile_followers", profileRemoteId)
            }
        }
        // The request runs on the IO scheduler, its rows are added on the main thread, and errors
        // go to ActionCallback.
        FlipboardManager.instance.flap.api.getFollowers(userId, null)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { result ->
                val users = result.items.orEmpty()
                followers.addAll(users)
                // Each row shows the follower's title, or the remote id when there is no title.
                adapter.addAll(users.map { it.title ?: it.remoteid.orEmpty() })
            }
            .subscribe(ActionCallback())
        return list
    }
}
