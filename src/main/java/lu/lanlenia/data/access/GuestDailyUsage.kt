package lu.lanlenia.data.access

/**
 * Articles count by distinct id, so reopening one costs nothing; every remainder floors at zero.
 */
data class GuestDailyUsage(
    val date: String = "",
    val viewedArticleIds: Set<String> = emptySet(),
    val searchCount: Int = 0,
    val shareCount: Int = 0
) {
    // Daily guest allowance: 30 articles, 10 searches, 10 shares
    val remainingArticles: Int get() = (30 - viewedArticleIds.size).coerceAtLeast(0)
    val remainingSearches: Int get() = (10 - searchCount).coerceAtLeast(0)
    val remainingShares: Int get() = (10 - shareCount).coerceAtLeast(0)
}
