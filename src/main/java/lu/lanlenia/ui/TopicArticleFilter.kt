/*
 * Keeps only articles tagged with at least one selected topic, comparing topics after trimming and
 * lower-casing them in the root locale.
 */
package lu.lanlenia.ui

import java.util.Locale
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.domain.model.Article

private class TopicArticleFilter : suspend (List<Article>, UserPreferences) -> List<Article> {
    override suspend fun invoke(articles: List<Article>, preferences: UserPreferences): List<Article> {
        // Topics count only once selection is configured; blank entries drop out, so [" Sports ",
        // "  "] becomes {"sports"}.
        val selectedTopics = (if (preferences.topicSelectionConfigured) preferences.topics else emptySet())
            .map { it.trim().trimStart(*charArrayOf()).lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .toSet()
        return when {
            // An explicitly configured but empty topic selection hides every article.
            preferences.topicSelectionConfigured && preferences.topics.isEmpty() -> emptyList()
            // Reached when selection is unconfigured or holds only blank topics, so every article
            // passes.
            selectedTopics.isEmpty() -> articles
            else -> articles.filter { article ->
                article.topics.any { it.trim().trimStart(*charArrayOf()).lowercase(Locale.ROOT) in selectedTopics }
            }
        }
    }
}
