/*
 * Sets the guest-usage contract: a daily usage flow and record calls that return whether the
 * action was allowed, plus the app-level DataStore behind it.
 */
package lu.lanlenia.data.access

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow

interface GuestAccessRepository {
    val usage: Flow<GuestDailyUsage>
    suspend fun recordArticleView(articleId: String): Boolean
    suspend fun recordSearch(): Boolean
    suspend fun recordShare(): Boolean
}

internal val Context.guestAccessDataStore by preferencesDataStore(name = "guest_daily_access")
