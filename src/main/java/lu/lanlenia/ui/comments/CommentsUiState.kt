/*
 * Screen state for loading, submitting and reporting comments; each step keeps its own flags and
 * error, and submissionSucceeded stays null until a result is set.
 */
package lu.lanlenia.ui.comments

import lu.lanlenia.domain.model.AppComment

data class CommentsUiState(
    val loading: Boolean = false,
    val comments: List<AppComment> = emptyList(),
    val error: String? = null,
    val submitting: Boolean = false,
    val submissionSucceeded: Boolean? = null,
    val reporting: Boolean = false,
    val reportSubmitted: Boolean = false,
    val reportError: String? = null,
)
