/*
 * Contract for reading user settings as a flow of UserPreferences snapshots and changing them
 * through suspend setters, one per setting or group.
 */
package lu.lanlenia.data.preferences

import kotlinx.coroutines.flow.Flow
import lu.lanlenia.domain.model.Language

interface UserPreferencesRepository {
    val preferences: Flow<UserPreferences>

    suspend fun completeOnboarding(
        interfaceLanguage: Language,
        articleLanguages: Set<Language>,
        topics: Set<String>,
    )

    suspend fun setInterfaceLanguage(language: Language)

    suspend fun setArticleLanguages(languages: Set<Language>)

    /**
     * Default implementation replaces the whole language set with a single element, so any other
     * chosen languages are dropped.
     */
    suspend fun setArticleLanguage(language: Language) {
        setArticleLanguages(setOf(language))
    }

    suspend fun setTopics(topics: Set<String>)

    suspend fun setPublishers(publisherIds: Set<String>)

    suspend fun addSearchHistory(query: String)

    suspend fun clearSearchHistory()

    suspend fun rememberHomeArticle(articleId: String?)

    suspend fun setImagePanEnabled(enabled: Boolean)
}
