package util

import android.app.Activity
import android.content.Intent
import flipboard.activities.UpdateAccountActivity

/** Opens the account screens. */
object AccountLauncher {

    /** Opens account editing; [navFrom] names the place the user came from. */
    @JvmStatic
    fun openUpdateAccount(activity: Activity, navFrom: String) {
        val intent = Intent(activity, UpdateAccountActivity::class.java)
        intent.putExtra(UpdateAccountActivity.EXTRA_NAV_FROM, navFrom)
        activity.startActivity(intent)
    }
}
