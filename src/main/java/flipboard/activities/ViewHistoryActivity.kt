package flipboard.activities

import android.os.Bundle
import androidx.activity.viewModels
import viewhistory.HomeCarouselState
import viewhistory.ViewHistoryHelper
import viewhistory.ViewHistoryPresenter

/**
 * The reading-history screen: the items the user opened, newest first, searchable and clearable,
 * read from the local history store.
 */
class ViewHistoryActivity : FlipboardActivity() {

    private val model: HomeCarouselState by viewModels()
    private var presenter: ViewHistoryPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "view_history"
        val presenter = ViewHistoryPresenter(this, ViewHistoryHelper.getViewHistorySection(this), model, navFrom)
        this.presenter = presenter
        setContentView(presenter.rootView)
        presenter.onCreate(savedInstanceState)
        // A back press first closes the search, if it is open.
        addBackPressListener { presenter.isSearchActive }
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        presenter = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_NAV_FROM = "flipboard_nav_from"
    }
}
