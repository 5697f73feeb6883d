package flipboard.activities

import android.content.Intent
import android.os.Bundle
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * Shares the text in [Intent.EXTRA_TEXT] through the system share sheet, then closes. Reached from
 * outside the app's screens, e.g. the menu of an article's custom tab.
 */
class ShareActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (text != null) {
            UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.social)
                .set(UsageEvent.CommonEventData.type, "share")
                .set(UsageEvent.CommonEventData.nav_from, intent.getStringExtra(EXTRA_NAV_FROM))
                .submit()
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(send, getString(R.string.item_action_share)))
        }
        finish()
    }

    companion object {
        const val EXTRA_NAV_FROM = "flipboard.extra.navigating.from"
    }
}
