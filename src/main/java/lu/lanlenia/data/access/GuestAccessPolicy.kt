/*
 * Daily guest caps: 30 distinct articles, 10 searches and 10 shares.
 */
package lu.lanlenia.data.access

object GuestAccessPolicy {
    const val ARTICLE_LIMIT = 30
    const val SEARCH_LIMIT = 10
    const val SHARE_LIMIT = 10
}
