/*
 * Supplies the attribution icon drawable, resolved from the publisher's context each time it is
 * invoked.
 */
package flipboard.gui.section

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import res.R

internal class AttributionIconProvider(
    val publisher: AttributionPublisher,
) : () -> Drawable? {

    override fun invoke() = ContextCompat.getDrawable(publisher.context, R.drawable.attribution_icon)
}
