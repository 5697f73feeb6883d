package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.gui.FLMediaView

/**
 * One tile of a discovery module: an image, a title and up to two subtitle lines. Subclasses
 * inflate their layout and hand its views over with the setters; a binder then fills them.
 */
abstract class DiscoveryTile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var imageView: FLMediaView? = null
        private set
    var titleView: TextView? = null
        private set
    var primarySubTitleView: TextView? = null
        private set
    var secondarySubTitleView: TextView? = null
        private set

    protected fun setImageView(view: FLMediaView?) {
        imageView = view
    }

    protected fun setTitleView(view: TextView?) {
        titleView = view
    }

    protected fun setPrimarySubTitleView(view: TextView?) {
        primarySubTitleView = view
    }

    protected fun setSecondarySubTitleView(view: TextView?) {
        secondarySubTitleView = view
    }
}
