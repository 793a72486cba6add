/*
 * Exercises the Discover tab from a guest's point of view: paged search results, the recent-search
 * list, a failed search with retry, and the daily guest search cap. The outer rule app prepares
 * the backend, onboarding and guest counters, and RuleChain makes that happen before compose
 * launches MainActivity. The search helper always clears the field first, because performTextInput
 * appends to what is already there. Both tests wait for the home feed's storm warning before
 * touching the tab, so the first screen has settled.
 */
package lu.lanlenia

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.domain.model.Language
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    /**
     * Runs before the activity starts, so the app opens with English and French chosen, 55 extra
     * English budget rows and a guest who has already used most of the day's searches.
     */
    private val app = AppTestRule {
        onboarded(Language.EN, Language.FR)
        (1..55).forEach { backend.importArticle(storyRow("budget-$it", "en", "Budget line $it", 10, it % 24).put("publishedAt", "2026-10-%02dT%02d:00:00Z".format(1 + it / 24, it % 24))) }
        // Eight searches used out of the ten allowed, which is why the tab opens at "2 searches
        // left today".
        DataStoreGuestAccessRepository(context).let { access -> repeat(8) { access.recordSearch() } }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun search(query: String) {
        compose.onNodeWithTag("search-input").performTextClearance()
        compose.onNodeWithTag("search-input").performTextInput(query)
        // The search fires only from the button's click, not from typing.
        compose.onNodeWithContentDescription("Search").performClick()
    }

    @Test
    fun searchPagesThroughTheStandInAndRemembersTheQuery() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Discover").performClick()
        compose.waitForText("2 searches left today")
        // A one-letter query leaves the counter at 2, so it is not charged against the guest's
        // searches.
        search("b")
        compose.onNodeWithText("2 searches left today").assertExists()
        search("budget")
        compose.waitForText("Parliament votes on the budget")
        compose.onNodeWithText("1 searches left today").assertExists()
        // Index 49 is the last item of a 50-row first page; reaching it asks for the next page,
        // and index 55 can only be scrolled to once more than 55 results are in the list.
        compose.onNodeWithTag("search-results").performScrollToIndex(49)
        compose.await("the second page") { runCatching { compose.onNodeWithTag("search-results").performScrollToIndex(55) }.isSuccess }
        // The oldest result comes with the second page.
        compose.await("the oldest result") { compose.onAllNodesWithText("Budget line 1").fetchSemanticsNodes().isNotEmpty() }

        // An empty field switches the results for the recent-search list, whose entries can be
        // tapped to search again.
        compose.onNodeWithTag("search-input").performTextClearance()
        compose.waitForText("Recent searches")
        compose.onNodeWithText("budget").performClick()
        compose.waitForText("Parliament votes on the budget")
        // Only "budget" was stored: neither the single letter nor the repeated tap adds another
        // entry.
        assertEquals(listOf("budget"), runBlocking { PreferencesRepository(app.context).preferences.first().searchHistory })
        compose.onNodeWithTag("search-input").performTextClearance()
        compose.onNodeWithText("Clear history").performClick()
        compose.await("an empty history") { runCatching { compose.onNodeWithText("Recent searches").assertDoesNotExist() }.isSuccess }
    }

    @Test
    fun aFailedSearchOffersRetryAndTheGuestLimitAsksForSignIn() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Discover").performClick()
        // Makes the next backend call fail, so the search shows its error state instead of
        // results.
        app.backend.unavailable = true
        search("tram")
        compose.waitForText("Search failed")
        app.backend.unavailable = false
        compose.onNodeWithText("Retry").performClick()
        compose.waitForText("Tram line extended to the airport")
        // The retry used no search of the day; the next two do, and the third is refused.
        search("housing")
        compose.waitForText("0 searches left today")
        search("jazz")
        compose.waitForText("Guests can search 10 times a day.")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Sign in or register")
    }
}
