/*
 * Articles returned by a sync together with a total article count.
 */
package lu.lanlenia.data.remote

import lu.lanlenia.data.local.CachedArticleEntity

data class FeedSyncResult(
    val articles: List<CachedArticleEntity>,
    val totalArticles: Int,
)
