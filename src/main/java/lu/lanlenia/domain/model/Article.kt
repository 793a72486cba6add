/*
 * Immutable article with engagement counts and isLiked/isSaved flags; displayedLanguage may differ
 * from originalLanguage, and blurImage defaults to false.
 */
package lu.lanlenia.domain.model

import java.time.Instant

data class Article(
    val id: String,
    val title: String,
    val summary: String,
    val displayedLanguage: Language,
    val originalLanguage: Language,
    val publisher: Publisher,
    val publishedAt: Instant,
    val imageUrl: String?,
    val originalUrl: String,
    val topics: List<String>,
    val author: String?,
    val likeCount: Long,
    val commentCount: Long,
    val saveCount: Long,
    val isLiked: Boolean,
    val isSaved: Boolean,
    val isEmergency: Boolean,
    val blurImage: Boolean = false,
)
