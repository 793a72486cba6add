/*
 * Builds a FeedUiState.Ready from the current article list plus the load state, counts, resume id
 * and image-pan setting carried in FeedMeta.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Article

internal class FeedReadyCombiner {
  suspend operator fun invoke(currentArticles: List<Article>, meta: FeedMeta): FeedUiState.Ready {
    // Arguments are positional, so their order must match Ready's constructor parameters.
    return FeedUiState.Ready(
      currentArticles,
      meta.loadState,
      meta.newArticleCount,
      meta.resumeArticleId,
      meta.selectedLanguageCount,
      meta.imagePanEnabled
    )
  }
}
