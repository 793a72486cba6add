/*
 * Saved-articles screen state; the defaults are an empty query and list, no saved articles,
 * unauthenticated, and one selected language.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article

data class SavedUiState(
    val query: String = "",
    val articles: List<Article> = emptyList(),
    val hasSavedArticles: Boolean = false,
    val isAuthenticated: Boolean = false,
    val selectedLanguageCount: Int = 1,
)
