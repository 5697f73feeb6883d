/*
 * Builds a discovery tile whose content layout depends on which dimension the square is
 * constrained by, read from an XML attribute. After inflating, it passes the image, title and two
 * subtitle views to the DiscoveryTile parent's setters.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import res.R

class StandardSquareTile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DiscoveryTile(context, attrs, defStyleAttr) {
    private var dimensionConstrained = DimensionConstraint.HEIGHT

    init {
        context.obtainStyledAttributes(attrs, R.styleable.StandardSquareTile, 0, 0).apply {
            // A missing attribute gives -1. That value, or any out-of-range one, falls back to
            // HEIGHT.
            dimensionConstrained =
                DimensionConstraint.values().getOrNull(getInt(
                    R.styleable.StandardSquareTile_dimensionConstrained,
                    -1
                )) ?: DimensionConstraint.HEIGHT
            recycle()
        }

        // Each constraint has its own layout, and all of them must contain the four tile ids
        // looked up below.
        val layoutResId = when (dimensionConstrained) {
            DimensionConstraint.HEIGHT -> R.layout.standard_square_tile_height
            DimensionConstraint.WIDTH -> R.layout.standard_square_tile_width
        }
        inflate(context, layoutResId, this)

        setImageView(findViewById(R.id.tile_image_view))
        setTitleView(findViewById(R.id.tile_title_view))
        setPrimarySubTitleView(findViewById(R.id.tile_primary_subtitle_view))
        setSecondarySubTitleView(findViewById(R.id.tile_secondary_subtitle_view))
    }
}
