package app.mentions

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.widget.EditText

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.feed.items.MentionEditor

import coil.ImageLoader

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the EditText spans in step with MentionEditor: chips over finished mentions and a
 * highlight over the query being typed.
 */
class MentionTextWatcher(
    private val editText: EditText,
    private val imageLoader: ImageLoader,
    private val ctxScope: CoroutineScope,
    private val onMentionUpdated: (Boolean) -> Unit,
    private val getCurrentMentionString: () -> MentionEditor,
    private val onValueChange: (String) -> Unit
) : TextWatcher {

    /**
     * Spans found in beforeTextChanged are removed in afterTextChanged, once the text is final.
     */
    private val removedSpans = mutableListOf<ImageSpan>()
    private var currentSpan: MentionSpan? = null

    /**
     * Set in onTextChanged when an edit removed a mention, and consumed in afterTextChanged.
     */
    private val updatingState = mutableStateOf(false)
    private var isUpdating: Boolean by updatingState

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        val editable = editText.editableText ?: return

        val currentMentionString = getCurrentMentionString()

        // The range start..start+before is replaced by start..start+count. For example, typing one
        // character at 5 gives (5, 5, 6).
        currentMentionString.onTextEdited(start, start + before, start + count, editable.toString())

        // An edit that touches a mention removes the whole mention.
        isUpdating = currentMentionString.removeMentionAt(start)

        onMentionUpdated(isUpdating)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // Check if the mention chip intersects with the change
        if (count > 0) { // this is a deletion event
            // For example, start 4 and count 3 remove offsets 4, 5 and 6.
            val end = start + count // we are removing from start to end - 1
            val spanned = editText.editableText
            spanned?.getSpans(start, end, ImageSpan::class.java)?.forEach { span ->
                val spanStart = spanned.getSpanStart(span)
                val spanEnd = spanned.getSpanEnd(span)

                // the removed span is either fully or partially in the manipulated text?
                if (spanStart < end && spanEnd > start) {
                    removedSpans.add(span)
                }
            }
        } else { // this is an insertion event
            val spanned = editText.editableText
            // Every chip at or after the insert point is dropped. afterTextChanged rebuilds chips
            // for all mentions.
            spanned?.getSpans(start, spanned.length, ImageSpan::class.java)?.forEach { span ->
                val spanStart = spanned.getSpanStart(span)

                // the removed span starts at/after the insert point?
                if (spanStart >= start) {
                    removedSpans.add(span)
                }
            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // if we are updating from the remove mention after delete event!
        if (isUpdating) {
            // Cleared before replace, because replace runs this watcher again and would otherwise
            // reset the text a second time.
            isUpdating = false
            // Reset the text to the mention editor's current text
            editable?.replace(0, editable.length, getCurrentMentionString().text)
        }

        // Read after the reset so the editor receives the final text.
        val currentMentionString = getCurrentMentionString()
        // Update the mention string with the new text
        currentMentionString.text = editable.toString()

        // Remove any spans that were removed in beforeTextChanged
        for (span in removedSpans) {
            editable?.removeSpan(span)
        }
        removedSpans.clear()

        // Check for any mentions in the edited text
        for (mention in currentMentionString.mentions) {
            if (editable != null) {
                val mentionText = mention.mentionText
                var startIndex = 0

                while (true) {
                    // Matching ignores case, and every occurrence gets its own chip.
                    startIndex = editable.indexOf(mentionText, startIndex, ignoreCase = true).let {
                        if (it >= 0) {
                            // Create a mention chip as a drawable and set it as a span around the mention text
                            val chip = MentionChipUtil.createMentionChip(editText.context, mention, ctxScope, imageLoader)
                            val imageSpan: ImageSpan = MentionImageSpan(chip)
                            // Inclusive-exclusive: text typed at the start of the chip grows the
                            // span, but text typed at the end does not.
                            editable.setSpan(imageSpan, it, it + mentionText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                            // The search resumes one character past the match start, so
                            // overlapping occurrences are also found.
                            it + 1
                        } else {
                            -1
                        }
                    }

                    if (startIndex < 0) {
                        break
                    }
                }
            }
        }

        if (currentMentionString.isMentioning()) {// While mentioning, highlight the mention query
            if (editable != null) {
                applyMentionSpan(editable, currentMentionString.mentionQuery, currentMentionString.mentionStart)
            }
        } else { // Otherwise remove the highlight
            editable?.removeSpan(currentSpan)
            currentSpan = null
        }

        onValueChange(editable.toString())
    }

    private fun applyMentionSpan(editable: Editable, query: String, start: Int) {
        // A negative start means there is no active query, so the highlight is removed.
        if (start >= 0) {
            currentSpan?.let {
                editable.removeSpan(it)
            }

            val mentionSpan = MentionSpan()

            // The highlight covers query.length characters from start.
            editable.setSpan(mentionSpan, start, start + query.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            currentSpan = mentionSpan
        } else {
            editable.removeSpan(currentSpan)
            currentSpan = null
        }
    }
}
