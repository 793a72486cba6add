/*
 * Checks feed rules below the UI: how language variants of one article merge, how paging follows
 * the backend's cursor, how new-article counts run against an acknowledged watermark, and how
 * optimistic like and save flags are undone. app.repository() supplies a database and repository
 * pair, built lazily on first use. Every test closes the database afterwards.
 */
package lu.lanlenia

import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.model.Publisher
import lu.lanlenia.ui.mergeArticleVariants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Built once per test on first access, so both getters below share the same database and
     * repository.
     */
    private val databaseAndRepository by lazy { app.repository() }
    private val database get() = databaseAndRepository.first
    private val repository get() = databaseAndRepository.second

    @After
    fun close() = database.close()

    /**
     * Builds a bare article whose publishing time is hour × 3600 seconds after the epoch; hour 5
     * is therefore newer than hour 1.
     */
    private fun article(id: String, language: Language, hour: Long, emergency: Boolean = false) = Article(
        id, "Title $id", "", language, language, Publisher("p", "P", null), Instant.ofEpochSecond(hour * 3600),
        null, "https://news.example.invalid/$id", emptyList(), null, 0, 0, 0, false, false, emergency,
    )

    @Test
    fun variantsMergeToTheFirstSelectedOneWithEmergenciesFirst() {
        // Article a comes in DE and FR with only FR and EN selected, so it keeps its FR variant.
        // Emergency c (hour 2) leads, then b (hour 5) before a (hour 1).
        val merged = mergeArticleVariants(
            listOf(article("a", Language.DE, 1), article("a", Language.FR, 1), article("b", Language.FR, 5), article("c", Language.EN, 2, emergency = true)),
            setOf(Language.FR, Language.EN),
        )
        assertEquals(listOf("c" to Language.EN, "b" to Language.FR, "a" to Language.FR), merged.map { it.id to it.displayedLanguage })
        // With no selected language every variant is dropped, so the result is empty.
        assertTrue(mergeArticleVariants(merged, emptySet()).isEmpty())
    }

    @Test
    fun nextPagesLoadUntilTheCursorRunsOut() = runBlocking {
        (1..60).forEach { app.backend.importArticle(storyRow("extra-$it", "en", "Extra $it", 1)) }
        repository.setActiveLanguages(setOf(Language.EN))
        // Before any refresh there is no cursor, so asking for the next page returns false.
        assertFalse("nothing to continue before the first sync", repository.loadNextPage())
        repository.refresh()
        // The first sync stores one page of 50 English rows.
        assertEquals(50, database.articleDao().count("en"))
        assertTrue(repository.loadNextPage())
        // One more page brings the total to 66, every English row the backend holds, so the cursor
        // then reports no more.
        assertEquals(66, database.articleDao().count("en"))
        assertFalse("the language is exhausted", repository.loadNextPage())
    }

    @Test
    fun newArticlesCountFromTheAcknowledgedWatermarkUntilAcknowledged() = runBlocking {
        repository.setActiveLanguages(setOf(Language.EN))
        repository.refresh()
        // The first count after a sync is 0, because everything already fetched sets the baseline.
        assertEquals("the first sync is the baseline", 0, repository.checkForNewArticles())
        app.backend.importArticle(storyRow("new-1", "en", "New one", 16).put("importedAt", "2030-01-01T00:00:00Z"))
        app.backend.importArticle(storyRow("new-2", "fr", "Nouveau", 16).put("importedAt", "2030-01-02T00:00:00Z"))
        // The French import counts too even though only English is active, so the count spans
        // languages.
        assertEquals(2, repository.checkForNewArticles())
        assertEquals("unacknowledged news keep counting", 2, repository.checkForNewArticles())
        repository.acknowledgePendingNewArticles()
        assertEquals(0, repository.checkForNewArticles())
        app.backend.importArticle(storyRow("new-3", "en", "Newer", 16).put("importedAt", "2030-01-03T00:00:00Z"))
        // After acknowledging, only the article imported later is counted.
        assertEquals(1, repository.checkForNewArticles())
    }

    @Test
    fun failedLikeAndSaveRollBackTheOptimisticFlags() = runBlocking {
        app.signedIn()
        repository.setActiveLanguages(setOf(Language.EN))
        repository.refresh()
        // Both writes below hit a failing backend after their optimistic change.
        app.backend.unavailable = true
        repository.setSaved("tram-extension", true)
        repository.setLiked("tram-extension", true)
        // The row read back from Room has both flags false again.
        val row = repository.observeArticle("tram-extension", Language.EN).first()!!
        assertFalse(row.isSaved)
        assertFalse(row.isLiked)
    }
}
