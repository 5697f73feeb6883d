/*
 * Shows a non-interactive placeholder page for a section while its content loads. It is built on a
 * synthetic loading group so the page machinery can host it. The init block inflates a
 * NoContentView, binds it to the section and adds it as page content. clearLoadingState later
 * turns that view's loading mode off. The shown, hidden and overlay hooks are all no-ops.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import flipboard.gui.NoContentView
import flipboard.model.FeedItem
import flipboard.service.AppManager
import flipboard.service.Section
import res.R
import app.ext.getThemeAttrData

class LoadingNoContentView(
    context: Context,
    section: Section,
    section1: Section?,
    navFrom: String,
    hideHeader: Boolean = false,
) : SectionPageView(
    context,
    Group(
        null,
        GroupTemplates.DEFAULT,
        FeedItem("synthetic-client-unknown-item-type"),
        Group.State.LOADING
    ).apply { setHideHeader(hideHeader) },
    section,
    section1,
    null,
    navFrom
) {

    private var noContentView: NoContentView

    override fun isInteractive(): Boolean {
        return false
    }

    override fun onShown(time: Long) = Unit

    override fun drawOverlay(canvas: Canvas, textPaint: Paint) = Unit

    override fun onHidden() = Unit

    init {
        setBackgroundColor(context.getThemeAttrData(R.attr.pageBackground))
        noContentView = View.inflate(context, R.layout.no_content_view, null) as NoContentView
        noContentView.setSection(section)
        addPageContent(noContentView)
    }

    fun clearLoadingState() {
        // The change is posted to the UI thread, so background callers can clear the loading state
        // without touching the view directly.
        AppManager.instance.runOnUiThread {
            noContentView.setLoading(false)
        }
    }
}
