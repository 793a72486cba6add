/*
 * Tracks a guest's daily article, search and share allowances in a preferences DataStore tied to
 * the local date. The usage flow maps stored data to today's GuestDailyUsage and reports an empty
 * day when the stored date differs. Each record call runs in one DataStore edit: it first clears
 * data left from an earlier day, then checks the GuestAccessPolicy limit, and writes only when the
 * action is allowed. Article views are stored as an id set, so reopening an article already
 * counted is allowed without using another slot.
 */
package lu.lanlenia.data.access

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class DataStoreGuestAccessRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : GuestAccessRepository {
    /**
     * This only reads; stale data stays on disk until the next record call resets it.
     */
    override val usage: Flow<GuestDailyUsage> = context.guestAccessDataStore.data.map { preferences ->
        val today = today()
        if (preferences[Keys.Date] != today) {
            GuestDailyUsage(date = today)
        } else {
            GuestDailyUsage(
                date = today,
                viewedArticleIds = decodeIds(preferences[Keys.ArticleIds]),
                searchCount = preferences[Keys.SearchCount] ?: 0,
                shareCount = preferences[Keys.ShareCount] ?: 0,
            )
        }
    }

    override suspend fun recordArticleView(articleId: String): Boolean {
        var granted = false
        // The check and the write share one edit, and DataStore serializes edits, so two calls at
        // once cannot both take the last slot.
        context.guestAccessDataStore.edit { preferences ->
            preferences.resetForToday()
            val viewed = decodeIds(preferences[Keys.ArticleIds]).toMutableSet()
            // For example, with 30 ids stored a new id is refused, but any of those 30 is still
            // allowed.
            granted = articleId in viewed || viewed.size < GuestAccessPolicy.ARTICLE_LIMIT
            // add returns false for a known id, so a repeat view skips the write.
            if (granted && viewed.add(articleId)) {
                preferences[Keys.ArticleIds] = viewed.joinToString(ID_SEPARATOR)
            }
        }
        return granted
    }

    override suspend fun recordSearch(): Boolean = incrementWithinLimit(
        key = Keys.SearchCount,
        limit = GuestAccessPolicy.SEARCH_LIMIT,
    )

    override suspend fun recordShare(): Boolean = incrementWithinLimit(
        key = Keys.ShareCount,
        limit = GuestAccessPolicy.SHARE_LIMIT,
    )

    private suspend fun incrementWithinLimit(key: Preferences.Key<Int>, limit: Int): Boolean {
        var granted = false
        context.guestAccessDataStore.edit { preferences ->
            preferences.resetForToday()
            val count = preferences[key] ?: 0
            // With a limit of 10, counts 0 to 9 are allowed and rise to 10; from 10 on every call
            // is refused and the count stays at 10.
            granted = count < limit
            if (granted) preferences[key] = count + 1
        }
        return granted
    }

    // Drops all stored counters once the stored date is no longer today.
    private fun MutablePreferences.resetForToday() {
        val today = today()
        if (this[Keys.Date] != today) {
            clear()
            // The date is written after clear so later calls on the same day keep the counts.
            this[Keys.Date] = today
        }
    }

    /**
     * Blank pieces are dropped, so null or empty storage decodes to an empty set.
     */
    private fun decodeIds(encoded: String?): Set<String> = encoded
        ?.split(ID_SEPARATOR)
        ?.filter(String::isNotBlank)
        ?.toSet()
        .orEmpty()

    /**
     * An ISO date in the device's default time zone; the daily reset follows that zone.
     */
    private fun today(): String = LocalDate.now().toString()

    private object Keys {
        val Date = stringPreferencesKey("date")
        val ArticleIds = stringPreferencesKey("article_ids")
        val SearchCount = intPreferencesKey("search_count")
        val ShareCount = intPreferencesKey("share_count")
    }

    private companion object {
        /**
         * Ids are joined and split on this character, so an id must not contain it.
         */
        const val ID_SEPARATOR = "\u001F"
    }
}
