/*
 * Describes one cached article row as Room stores it in the cached_articles table, with one row
 * per article id and language pair. Boolean fields are stored as the integers 0 or 1. publishedAt
 * is an integer that the DAO sorts in descending order. isRead and blurImage default to false, so
 * callers may omit them.
 */
package lu.lanlenia.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * With the composite key, the same article id can appear once per language. A second row with both
 * values equal conflicts with the first.
 */
@Entity(tableName = "cached_articles", primaryKeys = ["article_id", "language"])
data class CachedArticleEntity(
    @ColumnInfo(name = "article_id") val articleId: String,
    val language: String,
    val title: String,
    val summary: String,
    @ColumnInfo(name = "original_language") val originalLanguage: String,
    @ColumnInfo(name = "publisher_id") val publisherId: String,
    @ColumnInfo(name = "publisher_name") val publisherName: String,
    @ColumnInfo(name = "publisher_logo_url") val publisherLogoUrl: String?,
    @ColumnInfo(name = "published_at") val publishedAt: Long,
    @ColumnInfo(name = "image_url") val imageUrl: String?,
    @ColumnInfo(name = "original_url") val originalUrl: String,
    val topics: String,
    val author: String?,
    @ColumnInfo(name = "like_count") val likeCount: Long,
    @ColumnInfo(name = "comment_count") val commentCount: Long,
    @ColumnInfo(name = "save_count") val saveCount: Long,
    @ColumnInfo(name = "is_liked") val isLiked: Boolean,
    @ColumnInfo(name = "is_saved") val isSaved: Boolean,
    @ColumnInfo(name = "is_emergency") val isEmergency: Boolean,
    @ColumnInfo(name = "is_read") val isRead: Boolean = false,
    @ColumnInfo(name = "blur_image") val blurImage: Boolean = false,
)
