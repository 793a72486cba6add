/*
 * Holds one article's comment thread as a single state flow and drives loading, posting and
 * reporting through the injected client. Loading replaces the whole state for each article.
 * Posting shows a pending comment at once, raises the repository's comment count, then either
 * swaps in the server's comment or removes the pending one and lowers the count again. Reporting
 * keeps its own flags, and the screen clears one-shot feedback through the last two methods.
 */
package lu.lanlenia.ui.comments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lu.lanlenia.data.auth.AuthSession
import lu.lanlenia.data.remote.LiveArticleClient
import lu.lanlenia.domain.model.AppComment
import lu.lanlenia.domain.repository.ArticleRepository

@HiltViewModel
class CommentsViewModel @Inject constructor(
    private val client: LiveArticleClient,
    private val articleRepository: ArticleRepository
) : ViewModel() {
    /**
     * The article most recently requested; fetch callbacks compare against it so results for an
     * earlier article are dropped.
     */
    private var loadedArticleId: String? = null
    private val _state = MutableStateFlow(CommentsUiState())
    val state: StateFlow<CommentsUiState> = _state

    fun load(articleId: String) {
        // A repeat call for the same article does nothing unless the last load ended in error, so
        // only a failed load is fetched again.
        if (loadedArticleId == articleId && _state.value.error == null) return
        loadedArticleId = articleId
        viewModelScope.launch {
            // Replaces the whole state, so comments, flags and feedback from any earlier article
            // are dropped. A fetch that ends after another article was loaded is ignored.
            _state.value = CommentsUiState(loading = true)
            runCatching { client.fetchComments(articleId) }
                .onSuccess { comments -> if (loadedArticleId == articleId) _state.value = CommentsUiState(comments = comments) }
                .onFailure { error ->
                    if (loadedArticleId == articleId) _state.value = CommentsUiState(error = error.message ?: "Comments could not be loaded.")
                }
        }
    }

    fun submit(articleId: String, text: String, parentCommentId: String?, session: AuthSession) {
        // Trimming comes before the 2,000-character cap, so "  hi  " becomes "hi" and
        // whitespace-only text ends up blank and is rejected below.
        val normalized = text.trim().take(2_000)
        // While one post is in flight, further submissions are ignored.
        if (normalized.isBlank() || _state.value.submitting) return
        // The "pending-" id with a random UUID lets the later success or failure update find
        // exactly this entry.
        val pendingComment = AppComment(
            id = "pending-${UUID.randomUUID()}",
            parentCommentId = parentCommentId,
            text = normalized,
            likeCount = 0,
            createdAt = Instant.now(),
            authorId = session.userId,
            authorName = session.displayName
        )
        _state.update {
            it.copy(
                comments = it.comments + pendingComment,
                submitting = true,
                error = null,
                submissionSucceeded = null
            )
        }
        viewModelScope.launch {
            // The count goes up before the network call so it matches the comment already shown;
            // the failure branch lowers it by one to undo this.
            articleRepository.adjustCommentCount(articleId, 1)
            // On success the pending entry is replaced in place by the returned comment, so it
            // keeps its position in the list.
            runCatching { client.postComment(articleId, normalized, parentCommentId) }
                .onSuccess { confirmed ->
                    _state.update { current ->
                        current.copy(
                            comments = current.comments.map { comment ->
                                if (comment.id == pendingComment.id) confirmed else comment
                            },
                            submitting = false,
                            submissionSucceeded = true
                        )
                    }
                }
                .onFailure { error ->
                    articleRepository.adjustCommentCount(articleId, -1)
                    // On failure the pending entry is removed and the error plus
                    // submissionSucceeded = false are set for the screen to show.
                    _state.update { current ->
                        current.copy(
                            comments = current.comments.filterNot { comment -> comment.id == pendingComment.id },
                            submitting = false,
                            error = error.message ?: "Comment could not be published.",
                            submissionSucceeded = false
                        )
                    }
                }
        }
    }

    fun report(commentId: String, reason: String, details: String) {
        // Only one report runs at a time; starting one also clears the previous report's feedback.
        if (_state.value.reporting) return
        _state.update {
            it.copy(
                reporting = true,
                reportSubmitted = false,
                reportError = null
            )
        }
        viewModelScope.launch {
            runCatching { client.reportComment(commentId, reason, details) }
                .onSuccess {
                    _state.update { current ->
                        current.copy(
                            reporting = false,
                            reportSubmitted = true
                        )
                    }
                }
                .onFailure { error ->
                    _state.update { current ->
                        current.copy(
                            reporting = false,
                            reportError = error.message ?: "Report could not be submitted."
                        )
                    }
                }
        }
    }

    /**
     * Resets only the feedback flags and leaves reporting untouched, so it does not end a report
     * that is still running.
     */
    fun clearReportFeedback() {
        _state.update {
            it.copy(
                reportSubmitted = false,
                reportError = null
            )
        }
    }

    /**
     * Setting the result back to null lets the screen react to each post's outcome only once.
     */
    fun consumeSubmissionResult() {
        _state.update { it.copy(submissionSucceeded = null) }
    }
}
