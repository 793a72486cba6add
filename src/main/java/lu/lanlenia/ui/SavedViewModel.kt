/*
 * Builds the saved-articles screen state. Preferred article languages (EN if none are chosen) each
 * get an observeSaved stream, and the streams are merged into one list of article variants. That
 * list is combined with the search query, the session and the preferences into a SavedUiState. The
 * state stays shared for five seconds after the last collector leaves. unsave only writes through
 * the repository, so the list updates when observeSaved emits again.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.repository.ArticleRepository

@HiltViewModel
class SavedViewModel @Inject constructor(
    private val articleRepository: ArticleRepository,
    preferencesRepository: UserPreferencesRepository,
    authRepository: AuthRepository,
) : ViewModel() {

    private val query = MutableStateFlow("")

    /**
     * distinctUntilChanged keeps unrelated preference changes from re-subscribing. The ifEmpty
     * fallback means combine never gets an empty list of flows. Sorting by ordinal hands the
     * groups to mergeArticleVariants in enum order, whatever order the set has.
     */
    private val savedArticles: Flow<List<Article>> = preferencesRepository.preferences
        .map { preferences -> preferences.articleLanguages.ifEmpty { setOf(Language.EN) } }
        .distinctUntilChanged()
        .flatMapLatest { languages ->
            combine(languages.sortedBy(Language::ordinal).map(articleRepository::observeSaved)) { savedGroups ->
                mergeArticleVariants(savedGroups.flatMap { it }, languages)
            }
        }

    val state: StateFlow<SavedUiState> = combine(
        savedArticles,
        query,
        authRepository.session,
        preferencesRepository.preferences,
    ) { articles, searchQuery, session, preferences ->
        val normalizedQuery = searchQuery.trim()
        // The query is trimmed first, so a query of only spaces shows every saved article.
        val visible = if (normalizedQuery.isBlank()) {
            articles
        } else {
            articles.filter { article ->
                article.title.contains(normalizedQuery, ignoreCase = true) ||
                    article.summary.contains(normalizedQuery, ignoreCase = true) ||
                    article.publisher.name.contains(normalizedQuery, ignoreCase = true) ||
                    article.topics.any { it.contains(normalizedQuery, ignoreCase = true) }
            }
        }

        // query keeps the untrimmed text for the field. hasSavedArticles uses the unfiltered list,
        // which lets "no matches" differ from "nothing saved". selectedLanguageCount is 0 when the
        // EN fallback is in use.
        SavedUiState(
            query = searchQuery,
            articles = visible,
            hasSavedArticles = articles.isNotEmpty(),
            isAuthenticated = session != null,
            selectedLanguageCount = preferences.articleLanguages.size,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SavedUiState(),
    )

    fun updateQuery(value: String) {
        // Input is cut to 120 characters.
        query.value = value.take(120)
    }

    fun unsave(article: Article) {
        viewModelScope.launch {
            articleRepository.setSaved(article.id, false)
        }
    }
}
