/*
 * Immutable snapshot of user settings whose defaults describe a first run: English interface and
 * articles, nothing selected, empty history.
 */
package lu.lanlenia.data.preferences

import lu.lanlenia.domain.model.Language

data class UserPreferences(
    val onboardingComplete: Boolean = false,
    val interfaceLanguage: Language = Language.EN,
    val articleLanguages: Set<Language> = setOf(Language.EN),
    val topics: Set<String> = emptySet(),
    val topicSelectionConfigured: Boolean = false,
    val publisherIds: Set<String> = emptySet(),
    val publisherSelectionConfigured: Boolean = false,
    val searchHistory: List<String> = emptyList(),
    val homeArticleId: String? = null,
    val imagePanEnabled: Boolean = false,
) {
    /**
     * Takes the set's first element in iteration order; an empty set yields EN.
     */
    val articleLanguage: Language
        get() = articleLanguages.firstOrNull() ?: Language.EN
}
