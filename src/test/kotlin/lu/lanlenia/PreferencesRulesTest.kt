/*
 * Checks how PreferencesRepository reads and writes: defaults for missing keys, the legacy single
 * article language, topic string parsing, the non-empty language rule, search history handling and
 * Language.fromCode. Raw keys are written straight into the DataStore to imitate older stored
 * data. Results are read back through the repository's preferences flow.
 */
package lu.lanlenia

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.data.preferences.dataStore
import lu.lanlenia.domain.model.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesRulesTest {
    @get:Rule
    val app = AppTestRule()

    private val repository by lazy { PreferencesRepository(app.context) }

    /**
     * Blocks for the current preferences so the tests can assert them plainly.
     */
    private fun stored() = runBlocking { repository.preferences.first() }

    @Test
    fun missingKeysFallBackToDefaultsAndTheOlderSingleLanguage() {
        runBlocking {
            app.context.dataStore.edit {
                // The older single-language key is read as a one-element article language set.
                it[stringPreferencesKey("article_language")] = "lb"
                // Leading spaces, a "#" and the empty entry between the commas are all dropped:
                // the result is {culture, transport}.
                it[stringPreferencesKey("topics")] = " #culture ,,transport"
            }
        }
        val preferences = stored()
        assertFalse(preferences.onboardingComplete)
        assertEquals(Language.EN, preferences.interfaceLanguage)
        assertEquals(setOf(Language.LB), preferences.articleLanguages)
        assertEquals(setOf("culture", "transport"), preferences.topics)
        // A stored topics key counts as a configured selection even without its flag.
        assertTrue(preferences.topicSelectionConfigured)
        // No publisher key was written, so publishers count as not configured.
        assertFalse(preferences.publisherSelectionConfigured)
    }

    @Test
    fun emptyLanguageChoicesNeverEmptyTheStoredSet() {
        runBlocking {
            repository.completeOnboarding(Language.DE, emptySet(), setOf("Politics"))
            // Both calls try to set an empty language set, and the stored set falls back to {EN}.
            repository.setArticleLanguages(emptySet())
        }
        assertEquals(setOf(Language.EN), stored().articleLanguages)
    }

    @Test
    fun searchHistoryIsNormalisedDeduplicatedAndCapped() {
        runBlocking {
            repository.addSearchHistory("x")
            (1..11).forEach { repository.addSearchHistory("query $it") }
            // Trimmed and with inner spaces collapsed, this is "QUERY 11". It replaces "query 11"
            // regardless of case and moves to the front, and the cap of 10 then drops query 1 and
            // x.
            repository.addSearchHistory("  QUERY   11 ")
        }
        val history = stored().searchHistory
        assertEquals(10, history.size)
        assertEquals("QUERY 11", history.first())
        assertFalse(history.any { it == "query 11" || it == "x" })
    }

    @Test
    fun languageCodesMatchIgnoringCaseAndFallBackToEnglish() {
        assertEquals(Language.DE, Language.fromCode("DE"))
        assertEquals(Language.LB, Language.fromCode("lb"))
        // An unknown code falls back to English rather than failing.
        assertEquals(Language.EN, Language.fromCode("xx"))
    }
}
