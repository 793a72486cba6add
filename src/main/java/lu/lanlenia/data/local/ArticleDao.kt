/*
 * Reads and writes the local article cache in Room. Feed, single-article, saved and search queries
 * return Flows that emit again when the table changes. Suspend calls handle bulk refreshes and
 * per-article like, save and comment updates. Rows are keyed by article id and language, and the
 * per-article UPDATE statements match on article id alone, so they change every language's copy. A
 * refresh goes through replaceLanguage, which reads the saved and liked ids before deleting so
 * those flags survive.
 */
package lu.lanlenia.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ArticleDao {
    /**
     * Emergency rows sort first, because true is stored as 1. Within each group the newest rows
     * come first.
     */
    @Query("SELECT * FROM cached_articles WHERE language = :language ORDER BY is_emergency DESC, published_at DESC")
    fun observeFeed(language: String): Flow<List<CachedArticleEntity>>

    @Query("SELECT * FROM cached_articles WHERE article_id = :id AND language = :language LIMIT 1")
    fun observeArticle(id: String, language: String): Flow<CachedArticleEntity?>

    @Query("SELECT * FROM cached_articles WHERE language = :language AND is_saved = 1 ORDER BY published_at DESC")
    fun observeSaved(language: String): Flow<List<CachedArticleEntity>>

    /**
     * The query is handed to LIKE unchanged, so the caller supplies any wildcards, e.g. "%flood%"
     * for a substring match.
     */
    @Query("SELECT * FROM cached_articles WHERE language = :language AND (title LIKE :query OR summary LIKE :query) ORDER BY is_emergency DESC, published_at DESC")
    fun search(language: String, query: String): Flow<List<CachedArticleEntity>>

    /**
     * Not filtered by language, so an article saved in any language is listed.
     */
    @Query("SELECT article_id FROM cached_articles WHERE is_saved = 1")
    suspend fun savedArticleIds(): List<String>

    @Query("SELECT article_id FROM cached_articles WHERE is_liked = 1")
    suspend fun likedArticleIds(): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(articles: List<CachedArticleEntity>)

    @Query("DELETE FROM cached_articles WHERE language = :language")
    suspend fun deleteLanguage(language: String)

    // Replaces the cached articles of one language while keeping the user's liked/saved flags.
    @Transaction
    suspend fun replaceLanguage(language: String, articles: List<CachedArticleEntity>) {
        // These ids must be read before the delete below, which removes this language's flags. The
        // sets span all languages.
        val savedIds = savedArticleIds().toSet()
        val likedIds = likedArticleIds().toSet()
        deleteLanguage(language)
        // A row keeps a flag if the incoming data has it or its id was flagged before, e.g.
        // incoming isSaved=false for an id in savedIds becomes true.
        upsertAll(articles.map { it.copy(isSaved = it.isSaved || savedIds.contains(it.articleId), isLiked = it.isLiked || likedIds.contains(it.articleId)) })
    }

    @Query("UPDATE cached_articles SET is_saved = :saved WHERE article_id = :articleId")
    suspend fun setSaved(articleId: String, saved: Boolean)

    @Query("UPDATE cached_articles SET is_liked = :liked WHERE article_id = :articleId")
    suspend fun setLiked(articleId: String, liked: Boolean)

    @Query("UPDATE cached_articles SET is_liked = :liked, is_saved = :saved, like_count = :likeCount, save_count = :saveCount WHERE article_id = :articleId")
    suspend fun applyInteractionState(articleId: String, liked: Boolean, saved: Boolean, likeCount: Long, saveCount: Long)

    /**
     * MAX clamps the count at zero, so a count of 1 with a delta of -3 becomes 0 rather than -2.
     */
    @Query("UPDATE cached_articles SET comment_count = MAX(0, comment_count + :delta) WHERE article_id = :articleId")
    suspend fun adjustCommentCount(articleId: String, delta: Int)

    @Query("SELECT COUNT(*) FROM cached_articles WHERE language = :language")
    suspend fun count(language: String): Int

    @Query("SELECT article_id FROM cached_articles WHERE language IN (:languages)")
    suspend fun articleIds(languages: List<String>): List<String>

    /**
     * Counts only the rows whose is_emergency is 0.
     */
    @Query("SELECT COUNT(*) FROM cached_articles WHERE language = :language AND is_emergency = 0")
    suspend fun liveCount(language: String): Int

    @Query("SELECT COUNT(*) FROM cached_articles")
    suspend fun count(): Int

    /**
     * Clears both flags on every row in every language. The like and save counts are left
     * unchanged.
     */
    @Query("UPDATE cached_articles SET is_liked = 0, is_saved = 0")
    suspend fun clearPersonalState()
}
