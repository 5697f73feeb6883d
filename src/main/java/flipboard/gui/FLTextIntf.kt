package flipboard.gui

/** A view that shows a text, whichever text view class draws it. */
interface FLTextIntf {
    fun setText(text: CharSequence?)
}
