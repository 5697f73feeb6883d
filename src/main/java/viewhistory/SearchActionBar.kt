/*
 * A toolbar view that switches between a title with search and clear buttons, and a search text
 * field. Touching the search button enters search mode, and back first leaves search mode before
 * falling through to the host's back callback. Each text change updates the field's icon at once,
 * while the host's text callback receives the text debounced. Entering and leaving search each
 * submit a usage event, with the time spent measured from searchStartTime.
 */
package viewhistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import app.R
import app.ext.KeyboardUtil
import app.ext.getDrawableCompat
import app.ext.getThemeAttrData
import app.ext.hideSoftInput
import app.ext.observeOnMainThread
import com.jakewharton.rxbinding4.widget.textChanges
import flipboard.toolbox.usage.UsageEvent
import java.util.concurrent.TimeUnit

class SearchActionBar(
    context: Context,
) : FrameLayout(context) {
    /**
     * This init block must come before the findViewById properties, because Kotlin runs
     * initializers in declaration order and the views exist only after inflation.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_history_action_bar, this)
    }

    private val backButton = findViewById<View>(R.id.view_history_action_bar_back_button)

    val titleView: TextView = findViewById(R.id.view_history_action_bar_title_view)

    private val searchEditText: TextView = findViewById(R.id.view_history_action_bar_search_edit_text)
    val searchButton: View = findViewById(R.id.view_history_action_bar_search_button)
    val clearButton: View = findViewById(R.id.view_history_action_bar_clear_button)
    private val clearIcon = getDrawableCompat(context, R.drawable.search_edit_text_icon)
    /**
     * -1 means no search session is open, so no time spent is reported.
     */
    private var searchStartTime = -1L

    // Callback when the user toggles the search field. True if the field is showing
    var searchModeToggled: ((Boolean) -> Unit)? = null

    // Callback fired when the user modifies the search text
    var searchTextChangedCallback: ((String?) -> Unit)? = null

    // fired when the user clicks the 'back' button in the bar.
    var onClickBack: (() -> Unit)? = null

    init {
        setBackgroundColor(getThemeAttrData(context, R.attr.actionBarBackground))
        elevation = resources.getDimension(R.dimen.action_bar_elevation)
        searchButton.setOnClickListener { setSearchMode(true) }
        // dismissSearch returns false when the search field is hidden, and only then is the host's
        // back callback invoked.
        backButton.setOnClickListener { if (!dismissSearch()) onClickBack?.invoke() }

        // Runs synchronously on every change, so the icon follows the text without waiting for the
        // debounce.
        val searchTextChanged: (CharSequence?) -> Unit = { text ->
            val isEmpty = text.isNullOrEmpty()
            searchEditText.let {
                val drawables = it.compoundDrawables

                // Show the icon in the text field only while it is empty
                if (isEmpty) {
                    // The compound drawable array is ordered left, top, right, bottom, so only the
                    // left slot is replaced and the other three are kept.
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        clearIcon,
                        drawables[1],
                        drawables[2],
                        drawables[3]
                    )
                } else {
                    it.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        drawables[1],
                        drawables[2],
                        drawables[3]
                    )
                }
            }
        }
        fun textChanged(text: String?) {
            searchTextChangedCallback?.invoke(text)
        }

        // The callback fires only after 500 ms without typing. debounce emits on another
        // scheduler, so the result is moved back to the main thread before the host callback runs.
        searchEditText.textChanges()
            .doOnNext { searchTextChanged(it) }
            .debounce(500L, TimeUnit.MILLISECONDS).observeOnMainThread()
            .doOnNext { textChanged(it?.toString()) }
            .subscribe()
        // Returning true consumes the search action; any other action is left to the default
        // handling.
        searchEditText.setOnEditorActionListener { view, actionId, _ ->
            // Hide the keyboard when the user hits 'search' on the keyboard
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                view.hideSoftInput()
                true
            } else false
        }
    }

    /**
     * The host callback runs before visibility changes, and the clear button is hidden together
     * with the search button while the field is showing.
     */
    private fun setSearchMode(visible: Boolean) {
        searchModeToggled?.invoke(visible)
        searchEditText.visibility = if (visible) View.VISIBLE else View.GONE
        searchButton.visibility = if (visible) View.GONE else View.VISIBLE
        clearButton.visibility = if (visible) View.GONE else View.VISIBLE
        titleView.visibility = if (visible) View.GONE else View.VISIBLE

        if (visible) {
            // The start time is stored so the matching exit event can report how long the search
            // lasted.
            searchStartTime = System.currentTimeMillis()
            UsageEvent.create(
                UsageEvent.EventAction.enter,
                UsageEvent.EventCategory.general
            ).apply {
                set(UsageEvent.CommonEventData.type, UsageEvent.Filter.search_history)
                submit()
            }
            searchEditText.requestFocus()
            KeyboardUtil.showSoftKeyboard(context, searchEditText, 0)
        } else {
            UsageEvent.create(
                UsageEvent.EventAction.exit,
                UsageEvent.EventCategory.general
            ).apply {
                set(UsageEvent.CommonEventData.type, UsageEvent.Filter.search_history)
                // Time spent is the elapsed milliseconds, added only if a start was recorded.
                if (searchStartTime > -1) {
                    set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - searchStartTime)
                }
                submit()
            }
            // The reset keeps a later exit without a new enter from reporting stale time.
            searchStartTime = -1L
        }
    }

    // Returns true if search was dismissed or false
    // if the search view isn't showing
    fun dismissSearch(): Boolean {
        // Visibility of the text field serves as the search-mode flag.
        if (searchEditText.visibility == View.VISIBLE) {
            setSearchMode(false)
            // Clearing the text emits a text change, so the icon returns and the host later
            // receives an empty string.
            searchEditText.text = ""
            hideSoftInput()
            return true
        }
        return false
    }
}
