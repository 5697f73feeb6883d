package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

/**
 * Shows one page, chosen by the key in the intent, under the page's title. Results of activities
 * the page starts go back to it.
 */
class GenericActivity : FlipboardActivity() {

    /** A screen's worth of content that this activity can host. */
    interface Page {
        val title: String
        val pageKey: String

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

        fun getContentView(): View
    }

    private var page: Page? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = createPage(intent.getStringExtra(EXTRA_PAGE_KEY))
        if (page == null) {
            finish()
            return
        }
        this.page = page
        title = page.title
        setContentView(page.getContentView())
    }

    private fun createPage(key: String?): Page? = when (key) {
        PAGE_CHANGE_EMAIL -> ChangeEmailPage(this)
        else -> null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        page?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val EXTRA_PAGE_KEY = "page_key"
        const val PAGE_CHANGE_EMAIL = "change_email"

        @JvmStatic
        fun createIntent(context: Context, pageKey: String): Intent =
            Intent(context, GenericActivity::class.java).putExtra(EXTRA_PAGE_KEY, pageKey)
    }
}
