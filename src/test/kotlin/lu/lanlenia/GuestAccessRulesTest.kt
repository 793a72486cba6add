/*
 * Checks the guest's daily counters stored in DataStore: distinct article views capped at 30,
 * searches capped at 10, shares capped at 10, and a reset when the stored date is not today. The
 * repository is created lazily from the rule's context. Each record call returns whether the
 * action was allowed.
 */
package lu.lanlenia

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.data.access.guestAccessDataStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuestAccessRulesTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Created on first use, so it reads the context of the rule that is active for the test.
     */
    private val access by lazy { DataStoreGuestAccessRepository(app.context) }

    @Test
    fun limitsCountDistinctArticlesAndStopAtTheirCaps() = runBlocking {
        repeat(30) { assertTrue(access.recordArticleView("article-$it")) }
        // article-3 is already counted, so this call returns true and the count stays at 30.
        assertTrue("reopening a counted article is free", access.recordArticleView("article-3"))
        // A 31st distinct article is refused.
        assertFalse(access.recordArticleView("article-30"))
        repeat(10) { assertTrue(access.recordSearch()) }
        assertFalse(access.recordSearch())
        val usage = access.usage.first()
        assertEquals(0, usage.remainingArticles)
        assertEquals(10, usage.searchCount)
        // Shares are untouched by the article and search limits, so all ten remain.
        assertEquals(10, usage.remainingShares)
    }

    @Test
    fun countersRestartOnANewLocalDate() = runBlocking {
        // Stores yesterday's date next to a used-up share count, as a previous day would leave
        // them.
        app.context.guestAccessDataStore.edit {
            it[stringPreferencesKey("date")] = LocalDate.now().minusDays(1).toString()
            it[intPreferencesKey("share_count")] = 10
        }
        // A date other than today makes the counters read as zero, so sharing is allowed again.
        assertEquals(0, access.usage.first().shareCount)
        assertTrue(access.recordShare())
        assertEquals(1, access.usage.first().shareCount)
    }
}
