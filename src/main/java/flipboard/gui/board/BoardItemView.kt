/*
 * Lays out a board list row with an image, a title line and icon, a personalize button, a remove
 * button and a reorder handle. onMeasure sizes the fixed-size children first and then gives the
 * personalize button and title text the width that is left. onLayout places items from the start
 * edge, then the handle and remove button from the end edge, and mirrors both for right-to-left.
 */
package flipboard.gui.board

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ext.getThemeAttrData
import flipboard.gui.FeedItemLayout
import flipboard.gui.bindView
import res.R

class BoardItemView(context: Context) : FeedItemLayout(context) {

    val itemImageView: ImageView by bindView(R.id.board_item_image)
    val titleTextView: TextView by bindView(R.id.board_item_title)
    val titleIconView: View by bindView(R.id.board_item_title_icon)
    val personalizeButton: View by bindView(R.id.board_item_personalize_button)
    val removeButton: ImageView by bindView(R.id.board_item_remove_button)
    val reorderHandleView: View by bindView(R.id.board_item_reorder_handle)

    init {
        inflate(context, R.layout.board_item, this)
        val outValue = context.getThemeAttrData(R.attr.itemBackground)
        setBackgroundColor(outValue)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        val layoutRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        // layout from left to right
        var xLeft = if (layoutRtl) w else 0
        // The cursor starts at the start edge (w in right-to-left, 0 otherwise), and each return
        // value is added to it, so the title items follow the image.
        xLeft += FeedItemLayout.layoutStart(itemImageView, xLeft, 0, h, Gravity.CENTER_VERTICAL, layoutRtl)

        with(FeedItemLayout) {
            val titleTextHeight = heightOf(titleTextView)
            val titleIconHeight = heightOf(titleIconView)
            val titleLineHeight = maxOf(titleTextHeight, titleIconHeight)
            val personalizeButtonHeight = heightOf(personalizeButton)
            // center vertically
            val topOffset = (h - titleLineHeight - personalizeButtonHeight) / 2

            // The title line and the button are centered as one block. For example, h=100 with a
            // 30-high title line and a 20-high button gives topOffset 25, so the button's bottom
            // sits at 75 and the title line's bottom at 55.
            var yLeft = h - topOffset
            // first come the personalize button, then the title text and title icon
            layoutStart(personalizeButton, xLeft, 0, yLeft, Gravity.BOTTOM, layoutRtl)
            yLeft -= personalizeButtonHeight // now the bottom of the title line
            // Text and icon are each raised by half their shortfall from the taller of the two, so
            // both center on one line: 20-high text beside a 30-high icon ends at 50. Only the
            // text's return advances xLeft.
            xLeft += layoutStart(titleTextView, xLeft, 0, yLeft - (titleLineHeight - titleTextHeight) / 2, Gravity.BOTTOM, layoutRtl)
            layoutStart(titleIconView, xLeft, 0, yLeft - (titleLineHeight - titleIconHeight) / 2, Gravity.BOTTOM, layoutRtl)
        }

        // go from right to left from now on
        var xRight = if (layoutRtl) 0 else w
        xRight += FeedItemLayout.layoutEnd(reorderHandleView, xRight, 0, h, Gravity.CENTER_VERTICAL, layoutRtl)
        FeedItemLayout.layoutEnd(removeButton, xRight, 0, h, Gravity.CENTER_VERTICAL, layoutRtl)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var totalWidth = 0
        measureItem(itemImageView, widthMeasureSpec, heightMeasureSpec)
        totalWidth += FeedItemLayout.measuredWidthOf(itemImageView)

        measureItem(removeButton, widthMeasureSpec, heightMeasureSpec)
        totalWidth += FeedItemLayout.measuredWidthOf(removeButton)
        measureItem(reorderHandleView, widthMeasureSpec, heightMeasureSpec)
        totalWidth += FeedItemLayout.measuredWidthOf(reorderHandleView)

        // The button is measured with the image, remove button and handle widths counted as used,
        // but before the icon's width is added.
        measureChildWithMargins(personalizeButton, widthMeasureSpec, totalWidth, heightMeasureSpec, 0)
        measureItem(titleIconView, widthMeasureSpec, heightMeasureSpec)
        totalWidth += FeedItemLayout.measuredWidthOf(titleIconView)
        // The title text is measured last, against whatever width the other items on its line
        // leave.
        measureChildWithMargins(titleTextView, widthMeasureSpec, totalWidth, heightMeasureSpec, 0)
    }
}
