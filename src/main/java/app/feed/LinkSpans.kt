package app.feed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** Spans that make parts of a text open links. */
object LinkSpans {

    /**
     * A web address found in a text: drawn in [color] and opened in the browser when tapped. A bare
     * address without a scheme is opened as http.
     */
    class WebUrlSpan(val url: String, private val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            val uri = Uri.parse(if (url.contains("://")) url else "http://$url")
            try {
                widget.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                LogCategory.main.warning("no app opens %s", url)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
        }
    }
}
