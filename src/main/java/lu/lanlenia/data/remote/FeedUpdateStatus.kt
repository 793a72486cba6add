/*
 * Article totals, new-article count and latest import instant, which may be null.
 */
package lu.lanlenia.data.remote

import java.time.Instant

data class FeedUpdateStatus(
    val totalArticles: Long,
    val newArticles: Long,
    val latestImportedAt: Instant?,
)
