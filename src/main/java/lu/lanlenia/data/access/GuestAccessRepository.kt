package lu.lanlenia.data.access

import kotlinx.coroutines.flow.Flow

/**
 * Each record call returns true when the action is allowed today.
 */
interface GuestAccessRepository {
    val usage: Flow<GuestDailyUsage>
    suspend fun recordArticleView(articleId: String): Boolean
    suspend fun recordSearch(): Boolean
    suspend fun recordShare(): Boolean
}
