package com.flipboard.ui.core.tag

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import app.R
import flipboard.gui.FLTextView

/** The small "Pinned" label on an item the section's owner pinned to the top. */
class PinnedItemTag @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : FLTextView(context, attrs, defStyleAttr) {
    init {
        setText(R.string.pinned_item_tag)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        isAllCaps = true
    }
}
