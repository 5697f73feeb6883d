package app.feed.items

import com.flipboard.data.models.Commentary
import com.flipboard.data.models.MentionLink
import com.flipboard.data.models.ValidSectionLink
import kotlin.math.min

/**
 * Handles managing mentions in an EditText. Mentions in the edittext are represented as `@xx`
 * words. We maintain the set of mentions so we know which user id corresponds to each inline
 * mention text. Mention links are produced from the start index and length of each mention in
 * the text.
 */
class MentionEditor(initialText: String = "") {
    /**
     * A set, so adding an equal Mention again keeps one entry; iteration follows insertion order.
     */
    val mentions = mutableSetOf<Mention>()
    var text = initialText
    private var mentioning = false
    var mentionQuery = ""
        private set
    var mentionStart = -1
        private set

    fun copy(): MentionEditor = MentionEditor(text).also { newEditor ->
        newEditor.mentions.addAll(mentions)
    }

    fun getMentionName(): String = mentionQuery.removePrefix("@")

    /**
     * Every occurrence of each mention's mentionText is replaced, after trimming the text.
     */
    fun getPlainText(): String {
        var text = this.text.trim()
        mentions.forEach {
            text = text.replace(it.mentionText, it.userDisplayName)
        }
        return text
    }

    /**
     * True only while a query is held and the text still contains an '@'.
     */
    fun isMentioning(): Boolean = mentionQuery.isNotEmpty() && text.contains('@')

    private fun reset() {
        this.mentioning = false
        this.mentionQuery = ""
        this.mentionStart = -1
    }

    /**
     * All occurrences of each mention's text are deleted, and any query in progress is dropped.
     */
    private fun removeMentions(mentionsToRemove: List<Mention>) {
        mentionsToRemove.forEach {
            mentions.remove(it)
            text = text.replace(it.mentionText, "")
            reset()
        }
    }

    fun toMentionLinks() : List<MentionLink> {
        var text = this.text.trim()
        return mentions.map {
            val start = text.indexOf(it.mentionText, 0, true)
            text = text.replace(it.mentionText, it.userDisplayName)
            MentionLink(it.userId, listOf(start, it.userDisplayName.length))
        }
    }

    /**
     * A query at index 0 is padded with a space on each side; elsewhere it is replaced as is.
     * Every occurrence of the query is replaced.
     */
    @Synchronized fun addMention(mention: Mention) {
        mentions.add(mention)
        val replacementText = if (text.indexOf(mentionQuery, ignoreCase = true) == 0) {
            " ${mention.mentionText} "
        } else {
            mention.mentionText
        }
        text = text.replace(mentionQuery, replacementText)
        reset()
    }

    /**
     * Method for removing a mention based on cursor location in the EditText
     * @param cursorLocation location of the cursor in the EditText
     * @return whether we had a mention and blasted it or not
     */
    fun removeMentionAt(cursorLocation: Int): Boolean {
        val mentionsAtLoc = mutableListOf<Mention>().apply {
            mentions.forEach {
                val loc = text.indexOf(it.mentionText, 0, true)
                // Matches when the cursor lies in [loc, loc + length), using only the first
                // occurrence. Example: "@ab" at 4 matches cursors 4 to 6.
                if (loc >= 0 && cursorLocation < loc + it.mentionText.length && cursorLocation >= loc) {
                    add(it)
                }
            }
        }
        removeMentions(mentionsAtLoc.toList())
        return mentionsAtLoc.isNotEmpty()
    }

    /**
     * This procedure handles the Android TextWatcher onTextChanged callback to see if it should
     * start a mention or whether it needs to alter one. When no mention is in progress, changed
     * text with a single `@` starts one. While mentioning, an edit before the mention shifts its
     * start index, an edit starting inside the mention updates the mentionQuery, and an edit
     * covering the start of the mention either moves the mention to a single new `@` or ends it.
     *
     * @param start start index of the change
     * @param before end of the replaced text
     * @param count end of the inserted text
     * @param rawEditText the full text after the change
     */
    fun onTextEdited(start: Int, before: Int, count: Int, rawEditText: String) {
        // Always holds at least one index, even when nothing was replaced.
        val range = start..(before - 1).coerceAtLeast(start)
        // Covers the characters after '@'. Example: mentionStart 3 and query "@ab" give 4..5.
        val actualRange = mentionStart + 1..mentionStart + mentionQuery.length
        val numNewChars = count - before

        // Nothing to do if the text is already in sync
        if (rawEditText == text) return

        // Determine whether we're editing a mention
        if (mentioning) {
            // An edit wholly before the mention only shifts it. Example: two characters inserted
            // at 0 move mentionStart from 6 to 8.
            if (range.last <= mentionStart &&
                rawEditText.getOrNull(mentionStart + numNewChars) == '@'
            ) {
                mentionStart += numNewChars
                return
            }
            if (range.first in actualRange.first..actualRange.last) {
                val queryEnd = mentionStart + mentionQuery.length + count - before.coerceAtMost(mentionStart + mentionQuery.length)
                val queryStart = mentionStart
                mentionQuery = rawEditText.substring(queryStart, queryEnd )
            } else if (mentionStart in range.first..range.last) {
                val mentionQueryWithNewText = rawEditText.substring(start, count)
                val numOfAtSigns = mentionQueryWithNewText.count {
                    it == '@'
                }
                if (numOfAtSigns == 1) {
                    val mentionIndex = mentionQueryWithNewText.indexOf('@')
                    val startOfMention = mentionIndex - (mentionStart - start)
                    val endOfMention = count - before + mentionQuery.length - startOfMention
                    val queryStart = mentionStart + startOfMention
                    val queryEnd = endOfMention + mentionStart + startOfMention
                    mentionStart = queryStart
                    mentionQuery = rawEditText.substring(queryStart, queryEnd)
                } else {
                    reset()
                }
            }
        } else {
            val changedChars = rawEditText.substring(start, count)
            val indexOfAt = changedChars.indexOf('@')
            if (indexOfAt >= 0) {
                val numOfAtSigns = changedChars.count {
                    it == '@'
                }
                // Several '@' in one change start no mention. The query keeps at most 20
                // characters, counting the '@'.
                if (numOfAtSigns == 1) {
                    mentioning = true
                    mentionQuery = changedChars.substring(
                        indexOfAt,
                        min(changedChars.length, indexOfAt + 20)
                    )
                    mentionStart = start + indexOfAt
                }
            }
        }
    }

    companion object {
        private class LinkIndexComparator : Comparator<ValidSectionLink> {
            override fun compare(o1: ValidSectionLink, o2: ValidSectionLink): Int {
                // A missing or empty indices list sorts as -1, ahead of any non-negative index.
                val l1 = o1.indices?.firstOrNull() ?: -1
                val l2 = o2.indices?.firstOrNull() ?: -1
                return compareValues(l1, l2)
            }
        }

        /**
         * Null fields become empty strings; url falls back to the image URL and can stay null.
         */
        private fun toMention(link: ValidSectionLink): Mention {
            val id = link.userId ?: ""
            val name = link.username ?: ""
            val displayText = link.text ?: ""
            val url = link.avatarUrl ?: link.image?.url
            val realLinkUrl = link.remoteId
            return Mention(name, id, displayText, url, realLinkUrl)
        }

        /**
         * Generates a MentionEditor from a [com.flipboard.data.models.Commentary].
         * Each [ValidSectionLink] of the Commentary gives the start index and length of a link in
         * the text of the Commentary. The linked text is replaced by the [Mention.mentionText],
         * and the mention is kept by the editor.
         */
        fun Commentary.fromCommentary(): MentionEditor =
            buildEditor(this.body, this.links)

        /**
         * Generates a MentionEditor from ad-hoc data
         */
        fun String.fromText(links: List<ValidSectionLink>?): MentionEditor =
            buildEditor(this, links)

        private fun buildEditor(text: String?, links: List<ValidSectionLink>?): MentionEditor {
            val rawText = text ?: ""
            val editor = MentionEditor(rawText)
            val sb = StringBuilder()
            var pos = 0
            links?.filter { it.indices != null }
                ?.sortedWith(LinkIndexComparator())
                ?.forEach {
                    val mention = toMention(it)
                    val location = it.indices?.let { indices ->
                        (indices.getOrNull(0) ?: 0) to (indices.getOrNull(1) ?: 0)
                    }
                    // Links are taken in order; one starting before the end of the previous link
                    // is skipped. Example: "hi Ann Lee!" with [3, 7] becomes "hi " + mentionText +
                    // "!".
                    if (location != null && location.first >= pos) {
                        // Add substring from raw string
                        sb.append(rawText.substring(pos, location.first))
                        pos = location.first + location.second
                        // Add mention text
                        sb.append(mention.mentionText)
                        editor.mentions.add(mention)
                    }
                }
            // Add substring from raw string
            sb.append(rawText.substring(
                pos.coerceAtMost(rawText.length)
            ))
            editor.text = sb.toString()
            return editor
        }
    }
}
