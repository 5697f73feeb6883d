/*
 * Display data for one section list row of view type 1: texts, optional images, position, badge
 * flag, and open and retry callbacks.
 */
package flipboard.gui.section

import com.flipboard.data.models.ValidImage
import flipboard.model.Image

class SectionItemModel(
    val title: String?,
    val subtitle: String?,
    val caption: String? = null,
    val image: Image? = null,
    val validImage: ValidImage? = null,
    val position: Int,
    val showBadge: Boolean,
    val openItem: () -> Unit,
    val paddingStart: Int = 0,
    val paddingEnd: Int = 0,
    val onRetry: (() -> Unit)? = null
) : SectionListItem(1)
