/*
 * One page of remote search results, plus cursor and more-pages flag.
 */
package lu.lanlenia.domain.repository

import lu.lanlenia.domain.model.Article

data class RemoteArticlePage(
    val articles: List<Article>,
    val nextCursor: String?,
    val hasMore: Boolean,
)
