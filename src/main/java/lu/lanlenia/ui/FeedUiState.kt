/*
 * Represents the feed screen as exactly one of three states: loading, ready with articles and
 * display settings, or failed with a message.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article

sealed interface FeedUiState {
    data object Loading : FeedUiState
    data class Ready(
        val articles: List<Article>,
        val loadState: FeedLoadState = FeedLoadState.Content,
        val newArticleCount: Int = 0,
        val resumeArticleId: String? = null,
        val selectedLanguageCount: Int = 1,
        val imagePanEnabled: Boolean = false,
    ) : FeedUiState
    data class Error(val message: String) : FeedUiState
}
