/*
 * Wraps a mention chip drawable so it can sit in text.
 */
package app.mentions

import android.text.style.ImageSpan
import com.google.android.material.chip.ChipDrawable

class MentionImageSpan(chip: ChipDrawable) :
    ImageSpan(chip)
