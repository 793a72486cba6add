package lu.lanlenia.ui

import lu.lanlenia.data.access.GuestAccessPolicy
import lu.lanlenia.domain.model.Article

/**
 * Defaults form the starting state: empty query and results, no loading or error, a guest's full
 * day of searches and one selected language.
 */
data class SearchUiState(
    val query: String = "",
    val submittedQuery: String = "",
    val results: List<Article> = emptyList(),
    val history: List<String> = emptyList(),
    val remainingSearches: Int = GuestAccessPolicy.SEARCH_LIMIT,
    val limitReached: Boolean = false,
    val isAuthenticated: Boolean = false,
    val selectedLanguageCount: Int = 1,
    val availableTopics: List<String> = emptyList(),
    val initialLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val errorMessage: String? = null,
)
