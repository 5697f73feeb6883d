/*
 * Hosts an AppCompatEditText in Compose as a text input that understands mentions. When the view
 * is created, the factory configures it and attaches a MentionTextWatcher that shares this
 * composable's callbacks and coroutine scope. It then seeds the text from
 * getCurrentMentionString(). On each recomposition, update pushes the hint. It replaces the text
 * and moves the cursor to the end only when forced or when the view's text differs from the
 * current mention string; clearing to empty also hides the keyboard and drops focus.
 */
package app.mentions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.viewinterop.AndroidView
import coil.ImageLoader
import app.feed.items.Mention
import app.feed.items.MentionEditor
import text.TextStyles

@Composable
fun TextFieldWithMentions(
    modifier: Modifier = Modifier,
    imageLoader: ImageLoader,
    forceUpdate: Boolean = false,
    hint: String? = null,
    maxLines: Int = 1,
    removeBackground: Boolean = true,
    textStyle: TextStyle = TextStyles.Body.textStyle,
    mentions: List<Mention> = emptyList(),
    getCurrentMentionString: () -> MentionEditor,
    onValueChange: (String) -> Unit,
    onMentionUpdated: (loading: Boolean) -> Unit,
    onTextLayout: ((AppCompatEditText) -> Unit)? = null
) {

    // Handed to the watcher, so any coroutine it starts in this scope ends when the composable
    // leaves composition.
    val ctxScope = rememberCoroutineScope()

    AndroidView(

        factory = { ctx ->
            AppCompatEditText(ctx).apply {
                setMaxLines(maxLines)
                with(TextStyles) { applyTextStyle(textStyle) }
                if (removeBackground) background = null

                // Attached before setText below, so the seeded text also passes through the
                // watcher.
                addTextChangedListener(
                    MentionTextWatcher(
                        editText = this,
                        imageLoader = imageLoader,
                        ctxScope = ctxScope,
                        onMentionUpdated = onMentionUpdated,
                        getCurrentMentionString = getCurrentMentionString,
                        onValueChange = onValueChange
                    )
                )

                // Gives the caller the view once, at creation, before any text is set.
                onTextLayout?.invoke(this)

                setText(getCurrentMentionString().text)
                setSelection(length())

            }
        },
        modifier = modifier,
        update = { editText ->
            editText.setHint(hint)
            val unchanged = editText.text.toString() == getCurrentMentionString().text
            if (forceUpdate || !unchanged) {
                // The text is replaced only when forced or when it no longer matches, so the
                // cursor is not reset on every recomposition; any in-progress IME composition is
                // dropped first.
                editText.clearComposingText()
                val newText = getCurrentMentionString().text
                editText.setText(newText)
                editText.setSelection(editText.length())
                // Cleared text: dismiss the keyboard and drop focus
                if (newText.isEmpty() && editText.isFocused) {
                    (editText.context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as? InputMethodManager)?.hideSoftInputFromWindow(
                        editText.windowToken,
                        0
                    )
                    editText.clearFocus()
                }
            }
        }
    )
}
