/*
 * Pairs an article's liked and saved flags with its four counters.
 */
package lu.lanlenia.data.remote

data class ArticleInteractionState(
    val liked: Boolean,
    val saved: Boolean,
    val likeCount: Long,
    val saveCount: Long,
    val viewCount: Long,
    val shareCount: Long,
)
