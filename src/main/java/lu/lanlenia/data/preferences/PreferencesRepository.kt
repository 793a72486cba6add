/*
 * Keeps the user's settings in a Preferences DataStore and publishes them as a Flow of
 * UserPreferences that re-emits whenever any value changes. Set-valued settings are written as one
 * sorted, comma-joined string and split back into sets when read. Each setter runs a single edit
 * transaction, so a value and its configured flag change together. Missing keys fall back to
 * defaults on read, so an empty store yields English, no topics, no publishers and empty history.
 */
package lu.lanlenia.data.preferences

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import lu.lanlenia.domain.model.Language

@Singleton
class PreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) : UserPreferencesRepository {
    /**
     * List settings are stored as joined strings; the two configured flags tell an explicit empty
     * selection apart from one never made.
     */
    private object Keys {
        val onboardingComplete = booleanPreferencesKey("onboarding_complete")
        val interfaceLanguage = stringPreferencesKey("interface_language")
        val articleLanguage = stringPreferencesKey("article_language")
        val articleLanguages = stringPreferencesKey("article_languages")
        val topics = stringPreferencesKey("topics")
        val topicSelectionConfigured = booleanPreferencesKey("topic_selection_configured")
        val publisherIds = stringPreferencesKey("publisher_ids")
        val publisherSelectionConfigured = booleanPreferencesKey("publisher_selection_configured")
        val searchHistory = stringPreferencesKey("search_history")
        val homeArticleId = stringPreferencesKey("home_article_id")
        val imagePanEnabled = booleanPreferencesKey("image_pan_enabled")
    }

    /**
     * Missing article_languages falls back to the older single article_language key, then to "en",
     * so the set is never read as absent.
     */
    override val preferences: Flow<UserPreferences> = context.dataStore.data.map { values ->
        val parsedLanguages = values[Keys.articleLanguages]
            ?.split(",")
            ?.map(Language::fromCode)
            ?.toSet()
            ?.takeIf { it.isNotEmpty() }
            ?: setOf(Language.fromCode(values[Keys.articleLanguage] ?: "en"))
        UserPreferences(
            onboardingComplete = values[Keys.onboardingComplete] ?: false,
            interfaceLanguage = Language.fromCode(values[Keys.interfaceLanguage] ?: "en"),
            articleLanguages = parsedLanguages,
            topics = values[Keys.topics]
                ?.split(",")
                ?.map(::normalizedTopic)
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet(),
            topicSelectionConfigured = values[Keys.topicSelectionConfigured] ?: values.contains(Keys.topics),
            publisherIds = values[Keys.publisherIds]
                ?.split(",")
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet(),
            publisherSelectionConfigured = values[Keys.publisherSelectionConfigured] ?: values.contains(Keys.publisherIds),
            searchHistory = values[Keys.searchHistory]
                ?.split(HISTORY_SEPARATOR)
                ?.filter { it.isNotBlank() }
                ?: emptyList(),
            homeArticleId = values[Keys.homeArticleId],
            imagePanEnabled = values[Keys.imagePanEnabled] ?: false
        )
    }

    override suspend fun completeOnboarding(
        interfaceLanguage: Language,
        articleLanguages: Set<Language>,
        topics: Set<String>
    ) {
        // Onboarding never stores an empty language list; English is used instead.
        val safeLanguages = articleLanguages.ifEmpty { setOf(Language.EN) }
        context.dataStore.edit { values ->
            values[Keys.onboardingComplete] = true
            values[Keys.interfaceLanguage] = interfaceLanguage.code
            // Sorting by enum ordinal makes equal sets encode to the same string whatever their
            // iteration order.
            values[Keys.articleLanguages] = safeLanguages.sortedBy { it.ordinal }.joinToString(",") { it.code }
            // Example: {" #culture ", "culture", "#"} normalizes to "culture", "culture", "", then
            // filtering and distinct leave just "culture".
            values[Keys.topics] = topics.map(::normalizedTopic).filter { it.isNotBlank() }.distinct().sorted().joinToString(",")
            values[Keys.topicSelectionConfigured] = true
        }
    }

    override suspend fun setArticleLanguages(languages: Set<Language>) {
        // An empty set is ignored, so the previous languages stay in place.
        if (languages.isEmpty()) return
        context.dataStore.edit { values ->
            values[Keys.articleLanguages] = languages.sortedBy { it.ordinal }.joinToString(",") { it.code }
        }
    }

    override suspend fun setInterfaceLanguage(language: Language) {
        context.dataStore.edit { values ->
            values[Keys.interfaceLanguage] = language.code
        }
    }

    override suspend fun setTopics(topics: Set<String>) {
        context.dataStore.edit { values ->
            values[Keys.topics] = topics.map(::normalizedTopic).filter { it.isNotBlank() }.distinct().sorted().joinToString(",")
            values[Keys.topicSelectionConfigured] = true
        }
    }

    override suspend fun setPublishers(publisherIds: Set<String>) {
        context.dataStore.edit { values ->
            values[Keys.publisherIds] = publisherIds.sorted().joinToString(",")
            values[Keys.publisherSelectionConfigured] = true
        }
    }

    override suspend fun addSearchHistory(query: String) {
        // Whitespace runs collapse and the text is cut to 80 chars: "  hello   world " becomes
        // "hello world"; anything shorter than 2 chars is not stored.
        val normalized = query.trim().replace(Regex("\\s+"), " ").take(80)
        if (normalized.length < 2) return
        context.dataStore.edit { values ->
            val current = values[Keys.searchHistory]
                ?.split(HISTORY_SEPARATOR)
                ?.filter { it.isNotBlank() }
                ?: emptyList()
            // The new query goes first and older copies differing only in case are dropped:
            // ["Foo", "bar"] plus "foo" gives ["foo", "bar"].
            val updated = listOf(normalized) + current.filterNot { it.equals(normalized, ignoreCase = true) }
            // Only the 10 newest entries are kept.
            values[Keys.searchHistory] = updated.take(MAX_HISTORY).joinToString(HISTORY_SEPARATOR)
        }
    }

    override suspend fun clearSearchHistory() {
        context.dataStore.edit { values ->
            values.remove(Keys.searchHistory)
        }
    }


    /**
     * A null or blank id removes the key, so the Flow then reports null.
     */
    override suspend fun rememberHomeArticle(articleId: String?) {
        context.dataStore.edit { values ->
            if (articleId.isNullOrBlank()) {
                values.remove(Keys.homeArticleId)
            } else {
                values[Keys.homeArticleId] = articleId
            }
        }
    }

    override suspend fun setImagePanEnabled(enabled: Boolean) {
        context.dataStore.edit { values ->
            values[Keys.imagePanEnabled] = enabled
        }
    }

    private companion object {
        const val MAX_HISTORY = 10
        /**
         * A control character that typed queries do not contain, so commas inside queries survive
         * the round trip.
         */
        const val HISTORY_SEPARATOR = "\u001F"
    }
}

/**
 * One DataStore per process for the user's preferences; the name becomes the file on disk.
 */
internal val Context.dataStore by preferencesDataStore(name = "user_preferences")

/**
 * A stored topic is trimmed and loses a leading '#', as the backend's topic list is read, so
 * "  #culture " is stored as "culture".
 */
internal fun normalizedTopic(topic: String): String = topic.trim().trimStart('#').trim()
