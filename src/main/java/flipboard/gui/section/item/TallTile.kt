package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import res.R

/** A tile taller than wide, with the image above the title and subtitles. */
class TallTile @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DiscoveryTile(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.tall_tile, this)

        setImageView(findViewById(R.id.tile_image_view))
        setTitleView(findViewById(R.id.tile_title_view))
        setPrimarySubTitleView(findViewById(R.id.tile_primary_subtitle_view))
        setSecondarySubTitleView(findViewById(R.id.tile_secondary_subtitle_view))
    }
}
