/*
 * Marks a span of text with one fixed foreground color.
 */
package app.mentions

import android.text.style.ForegroundColorSpan

class MentionSpan : ForegroundColorSpan(0xFFFF0000.toInt())
