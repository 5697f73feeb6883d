/*
 * Shows a magazine's details and actions in a dialog fragment whose Compose content reads a
 * MagazineInfoViewModel. show() hands the section in before the fragment is added. onCreate passes
 * it to the view model, asks for fresh data and records a view, and onCreateView draws
 * MagazineInfo from the view model's state. Each button calls either the view model or a section
 * helper, and the helpers that change membership refresh the magazine when they are done.
 */
package flipboard.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import app.di.AppViewModels
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.section.acceptInviteAndJoin
import flipboard.gui.section.removeSelfAsContributor
import flipboard.service.Section

/**
 * A magazine's info, opened from its feed's menu: title, description, author and contributors,
 * with the actions [MagazineInfoViewModel] offers for the user's part in it (follow or unfollow,
 * edit, invite, leave, join by a pending invite), its notifications switch and settings. The
 * section lives only in this instance; recreated without it, the dialog closes.
 */
class MagazineInfoDialog : DialogFragment() {

    /**
     * Set only by show() and not saved in the fragment's arguments or state, so it is null after
     * the fragment is recreated.
     */
    private var section: Section? = null

    val viewModel: MagazineInfoViewModel by viewModels()

    /**
     * viewModels() builds the view model with this factory, which is made from the context and the
     * fragment's default factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModels.factory(requireContext(), super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a section there is nothing to show. The state-loss variant avoids the error that
        // plain dismiss() raises once the fragment's state has been saved.
        val section = section ?: return dismissAllowingStateLoss()
        viewModel.setSection(section)
        viewModel.refreshMagazine()
        if (savedInstanceState == null) viewModel.trackMagazineView(requireActivity() as FlipboardActivity, section)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        androidx.compose.ui.platform.ComposeView(inflater.context).apply {
            val section = section
            val activity = requireActivity() as FlipboardActivity
            // When the section is missing the view stays empty, since onCreate has already asked
            // for the dismiss.
            if (section != null) setContent { Surface { MagazineInfo(viewModel, activity, section) } }
        }

    companion object {
        fun show(activity: FlipboardActivity, section: Section): MagazineInfoDialog =
            MagazineInfoDialog().also {
                // Assigned before show() so that the section is in place when onCreate runs.
                it.section = section
                it.show(activity.supportFragmentManager, "magazine_info")
            }
    }
}

/**
 * Each collectAsState reads a flow from the view model, so a change in any of them redraws the
 * dialog.
 */
@Composable
private fun MagazineInfo(viewModel: MagazineInfoViewModel, activity: FlipboardActivity, section: Section) {
    val title by viewModel.title.collectAsState()
    val description by viewModel.description.collectAsState()
    val author by viewModel.author.collectAsState()
    val contributors by viewModel.commentaries.collectAsState()
    val followState by viewModel.followState.collectAsState()
    val inviteState by viewModel.inviteState.collectAsState()
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title)
        if (description.isNotEmpty()) Text(description)
        author?.authorDisplayName?.let { Text(it) }
        if (contributors.isNotEmpty()) {
            Text(stringResource(R.string.magazine_info_contributors))
            // Contributors come from the view model's commentaries; a contributor without a name
            // shows as an empty line.
            contributors.forEach { Text(it.authorName.orEmpty()) }
        }
        Row {
            // The follow state picks one set of buttons: follow, unfollow, or edit and settings
            // for the owner. None adds no button.
            when (followState) {
                MagazineInfoViewModel.FollowState.Follow -> TextButton({ viewModel.subscribeToSection(section) }) {
                    Text(stringResource(R.string.magazine_info_follow))
                }
                MagazineInfoViewModel.FollowState.Unfollow -> TextButton({ viewModel.leaveMagazine(section) }) {
                    Text(stringResource(R.string.magazine_info_unfollow))
                }
                MagazineInfoViewModel.FollowState.Owner -> {
                    TextButton({ viewModel.openEditMagazine(activity, section) }) {
                        Text(stringResource(R.string.magazine_info_edit))
                    }
                    TextButton({ viewModel.openSectionSettings(activity, section) }) {
                        Text(stringResource(R.string.magazine_info_settings))
                    }
                }
                MagazineInfoViewModel.FollowState.None -> {}
            }
            when (inviteState) {
                MagazineInfoViewModel.InviteState.InviteOthers -> TextButton({ viewModel.showSectionDialog(activity, section) }) {
                    Text(stringResource(R.string.magazine_info_invite))
                }
                // The callback refreshes the magazine, so the states and buttons can follow the
                // change in membership.
                MagazineInfoViewModel.InviteState.Leave -> TextButton({ removeSelfAsContributor(activity, section) { viewModel.refreshMagazine() } }) {
                    Text(stringResource(R.string.magazine_info_leave))
                }
                MagazineInfoViewModel.InviteState.Verify -> TextButton({
                    // A tap does nothing while the view model has no section key. With a key, the
                    // invite is accepted and the magazine is refreshed.
                    viewModel.sectionKey.value?.let { key -> acceptInviteAndJoin(activity, section, key) { viewModel.refreshMagazine() } }
                }) {
                    Text(stringResource(R.string.magazine_info_join))
                }
                MagazineInfoViewModel.InviteState.None -> {}
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.magazine_info_notifications), modifier = Modifier.weight(1f))
            // The switch passes the new state to the view model, which owns the checked value.
            Switch(checked = viewModel.notificationsEnabled.value, onCheckedChange = { viewModel.onNotificationsToggleChanged(it) })
        }
    }
}
