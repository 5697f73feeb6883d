/*
 * Hosts a search screen built from a SearchView's content view. It is seeded with an optional
 * search term carried in the launch intent, and it is opened through launch without a transition
 * animation.
 */
package flipboard.gui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import flipboard.activities.FlipboardActivity
import app.search.SearchView

class SearchPhoneActivity : FlipboardActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldParticipateInSessions = false
        // A missing extra gives SearchView a null term.
        val searchPhoneLayout = SearchView(this, intent.getStringExtra(SEARCH_TERM_EXTRA), false, null).contentView
        setContentView(searchPhoneLayout)
    }

    override fun getScreenName(): String = "search"

    companion object {
        private const val SEARCH_TERM_EXTRA = "search_term"

        @JvmStatic
        fun launch(context: Context, searchTerm: String?) {
            val intent = Intent(context, SearchPhoneActivity::class.java)
            // A null searchTerm is stored as-is, and getStringExtra in onCreate reads it back as
            // null.
            intent.putExtra(SEARCH_TERM_EXTRA, searchTerm)
            // When the context is not an Activity, the animation override is skipped. From an
            // Activity, both the enter and exit transitions are disabled.
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(0, 0)
        }
    }

}
