package com.flipboard.mentions

import androidx.lifecycle.ViewModel
import app.feed.items.Mention
import app.feed.items.MentionEditor
import app.mentions.MentionsRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapLatest

/**
 * Holds the text being written with its @-mentions, and offers users to mention while an "@name" is typed.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MentionsViewModel(private val mentionsRepository: MentionsRepository) : ViewModel() {

    private var editor = MentionEditor()

    /** The name typed after "@", or empty when no mention is being typed. */
    private val mentionQuery = MutableStateFlow("")

    private val mentionsInText = MutableStateFlow<List<Mention>>(emptyList())

    /** Users matching the name being typed; empty when no mention is being typed. */
    val mentionSuggestions: Flow<List<Mention>> = mentionQuery.mapLatest { query ->
        if (query.isEmpty()) emptyList() else mentionsRepository.searchMentions(query)
    }

    /** The mentions now in the text. */
    val currentMentions: Flow<List<Mention>> = mentionsInText

    fun commentText(): MentionEditor = editor

    /**
     * Called on each edit of the text; [mentionRemoved] is true when the edit took a whole mention out.
     * The field's watcher calls this before it hands the editor the new text, so the query the edit
     * left is read rather than the editor's (previous) text.
     */
    fun onMentionUpdated(mentionRemoved: Boolean) {
        mentionQuery.value = if (!mentionRemoved && editor.mentionQuery.isNotEmpty()) editor.getMentionName() else ""
        mentionsInText.value = editor.mentions.toList()
    }

    /** Puts the chosen user into the text in place of the "@name" being typed. */
    fun addMention(mention: Mention) {
        editor.addMention(mention)
        mentionQuery.value = ""
        mentionsInText.value = editor.mentions.toList()
    }

    /** Goes back to a copy of [saved], a caption kept earlier. */
    fun restoreEditor(saved: MentionEditor) {
        editor = saved.copy()
        mentionQuery.value = ""
        mentionsInText.value = editor.mentions.toList()
    }

    fun clearInput() {
        restoreEditor(MentionEditor())
    }
}
