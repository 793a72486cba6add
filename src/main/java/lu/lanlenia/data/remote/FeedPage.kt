/*
 * One page of cached articles, plus a cursor and flag for paging further.
 */
package lu.lanlenia.data.remote

import lu.lanlenia.data.local.CachedArticleEntity

data class FeedPage(
    val articles: List<CachedArticleEntity>,
    val nextCursor: String?,
    val hasMore: Boolean,
    val totalArticles: Int,
)
