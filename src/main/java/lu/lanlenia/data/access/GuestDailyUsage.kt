/*
 * Holds one day's guest activity and derives how much of each GuestAccessPolicy limit remains.
 */
package lu.lanlenia.data.access

data class GuestDailyUsage(
    val date: String = "",
    val viewedArticleIds: Set<String> = emptySet(),
    val searchCount: Int = 0,
    val shareCount: Int = 0
) {
    /**
     * Viewed ids form a set, so reopening an article uses no extra quota; coerceAtLeast turns any
     * overshoot into 0.
     */
    val remainingArticles: Int get() = (GuestAccessPolicy.ARTICLE_LIMIT - viewedArticleIds.size).coerceAtLeast(0)
    val remainingSearches: Int get() = (GuestAccessPolicy.SEARCH_LIMIT - searchCount).coerceAtLeast(0)
    val remainingShares: Int get() = (GuestAccessPolicy.SHARE_LIMIT - shareCount).coerceAtLeast(0)
}
