/*
 * Builds a FeedMeta from the load state, new-article count and preferences, keeping only the
 * number of selected article languages.
 */
package lu.lanlenia.ui

import lu.lanlenia.data.preferences.UserPreferences

internal class FeedMetaCombiner : suspend (FeedLoadState, Int, UserPreferences) -> FeedMeta {
    override suspend fun invoke(currentLoadState: FeedLoadState, newCount: Int, preferences: UserPreferences) = FeedMeta(
        currentLoadState,
        newCount,
        preferences.homeArticleId,
        preferences.articleLanguages.size,
        preferences.imagePanEnabled
    )
}
