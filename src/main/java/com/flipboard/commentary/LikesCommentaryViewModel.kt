/*
 * Loads the likes for one comment item through the repository and publishes the list and request
 * state as state flows. Each refresh launches a coroutine in the view model scope, which is
 * cancelled when the view model is cleared.
 */
package com.flipboard.commentary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.commentary.CommentItem
import app.commentary.CommentaryRepository
import app.commentary.FlapRequestState
import com.flipboard.data.models.Commentary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class LikesCommentaryViewModel(
    private val commentaryRepository: CommentaryRepository
) : ViewModel() {
    /**
     * Setting the item is the only way in: refresh reads it unguarded, so refresh must not run
     * before updateCommentItem.
     */
    lateinit var commentItem: CommentItem
        private set
    private val comments = MutableStateFlow<List<Commentary>>(listOf())
    val commentsFlow: Flow<List<Commentary>>
        get() = comments.asStateFlow()
    private val state = MutableStateFlow<FlapRequestState>(FlapRequestState.Idle)
    val stateFlow: StateFlow<FlapRequestState>
        get() = state.asStateFlow()

    fun updateCommentItem(commentItem: CommentItem) {
        this.commentItem = commentItem
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            val result = commentaryRepository.getLikes(commentItem)
            // The pair's first element becomes the list and its second the state, in that order.
            comments.value = result.first
            state.value = result.second
        }
    }
}
