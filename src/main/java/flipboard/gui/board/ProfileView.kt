package flipboard.gui.board

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.feed.ImageManager
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.ViewHistoryActivity
import flipboard.gui.PagePresenter
import flipboard.service.FlipboardManager
import viewhistory.ViewHistoryHelper

/**
 * The profile tab: the signed-in user's picture, name and user name, read from the user's
 * account each time the tab is shown, and the buttons that open the reading history and the settings screen.
 */
class ProfileView(private val activity: FlipboardActivity) : PagePresenter {

    override val view: View = LayoutInflater.from(activity).inflate(R.layout.profile_tab_page, null)
    private val avatarView: ImageView = view.findViewById(R.id.profile_tab_avatar)
    private val nameView: TextView = view.findViewById(R.id.profile_tab_name)
    private val usernameView: TextView = view.findViewById(R.id.profile_tab_username)

    init {
        view.findViewById<View>(R.id.profile_tab_settings).setOnClickListener {
            activity.startActivity(
                GenericFragmentActivity.createIntent(activity, activity.getString(R.string.settings), GenericFragmentActivity.TYPE_SETTINGS, "bottom_nav_page_profile")
            )
        }
        view.findViewById<View>(R.id.profile_tab_view_history).setOnClickListener {
            activity.startActivity(Intent(activity, ViewHistoryActivity::class.java).putExtra(ViewHistoryActivity.EXTRA_NAV_FROM, "bottom_nav_page_profile"))
        }
        bindProfile()
    }

    override fun onShown(routeInfo: String?, navFrom: String?) {
        bindProfile()
        ViewHistoryHelper.showHistoryTooltip(view.findViewById(R.id.profile_tab_view_history))
    }

    override fun onHidden() {
    }

    /** Tapping the tab again reads the profile again. */
    fun onReselected() {
        bindProfile()
    }

    private fun bindProfile() {
        val user = FlipboardManager.instance.user
        val account = if (user.isLoggedIn) user.getAccount("flipboard") else null
        if (account == null) {
            nameView.setText(R.string.profile_signed_out)
            usernameView.text = null
            usernameView.visibility = View.GONE
            avatarView.setImageDrawable(null)
            return
        }
        nameView.text = account.name ?: account.screenname
        val screenName = account.screenname
        usernameView.text = if (screenName != null) "@$screenName" else null
        usernameView.visibility = if (screenName != null) View.VISIBLE else View.GONE
        ImageManager.create(activity).withImage(account.profileImage).into(avatarView)
    }
}
