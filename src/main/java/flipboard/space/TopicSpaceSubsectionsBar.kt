package flipboard.space

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.flipboard.data.models.ValidSectionLink
import flipboard.service.Section
import style.SectionStyle

/**
 * A row of a topic's subsections under its header, scrolling sideways. The subsection being
 * shown is drawn bold; a tap on another one hands its link to the click handler.
 */
class TopicSpaceSubsectionsBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HorizontalScrollView(context, attrs) {

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setSubsectionBarVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Shows [links] in order, marking the one whose remote id is [selectedRemoteId]; each title
     * comes from [titleFormatter] when given, else from the link's own title.
     */
    fun setSubsections(
        links: List<ValidSectionLink>,
        selectedRemoteId: String,
        titleFormatter: SectionStyle.TitleFormatter?,
        onClick: (ValidSectionLink) -> Unit
    ) {
        row.removeAllViews()
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        var selectedView: View? = null
        links.forEach { link ->
            val selected = Section.remoteIdsMatch(link.remoteId, selectedRemoteId)
            val view = TextView(context).apply {
                text = titleFormatter?.format(link) ?: link.title.orEmpty()
                setPadding(padding, padding / 2, padding, padding / 2)
                setTypeface(typeface, if (selected) Typeface.BOLD else Typeface.NORMAL)
                isSelected = selected
                setOnClickListener { if (!selected) onClick(link) }
            }
            row.addView(view)
            if (selected) selectedView = view
        }
        selectedView?.let { view -> post { smoothScrollTo(view.left, 0) } }
    }
}
