/*
 * Holds the shared JSON row builders and UI tests for the home feed: merging the chosen languages,
 * paging, a full refresh from a second Home tap, navigation between tabs, and resuming at a
 * remembered article. Each test class seeds the backend, preferences and guest counters inside
 * AppTestRule, which RuleChain runs before MainActivity starts. The tests then page through the
 * feed via the one node that supports scroll-to-index.
 */
package lu.lanlenia

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.espresso.Espresso.pressBack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.data.preferences.dataStore
import lu.lanlenia.domain.model.Language
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** A row the stand-in imports, in one language, newest first by its day of December. */
fun storyRow(id: String, language: String, title: String, day: Int, hour: Int = 6) = JSONObject()
    .put("id", id).put("language", language).put("originalLanguage", language).put("title", title)
    .put("summary", "Summary of $title").put("publisherId", "pub-wort")
    .put("publishedAt", "2026-12-%02dT%02d:00:00Z".format(day, hour)).put("originalUrl", "https://news.example.invalid/$id")
    .put("topics", JSONArray(listOf("local-news")))

/** The n-th of the older English fillers, one hour apart, newest first, all in November. */
fun fillerRow(n: Int) = storyRow("filler-$n", "en", "Filler story $n", 1, 0).put("publishedAt", "2026-11-%02dT%02d:00:00Z".format(30 - n / 24, 23 - n % 24))

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    // A signed-in reader with English and French, a French-only story on 15 December and 55 older
    // English fillers.
    private val app = AppTestRule {
        onboarded(Language.EN, Language.FR)
        signedIn()
        backend.importArticle(storyRow("fr-only", "fr", "Article seulement en français", 15, 12))
        // 55 older English stories: the first page of 50 stops before the last of them.
        (1..55).forEach { backend.importArticle(fillerRow(it)) }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    // The feed pager is the only node with a scroll-to-index action, so matching on that action
    // finds it.
    private val pager get() = compose.onNode(hasScrollToIndexAction())

    @Test
    fun feedMergesTheChosenLanguagesAndLoadsTheNextPage() {
        // The emergency comes first, then one variant per article, newest first, across EN and FR.
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Tram line extended to the airport").assertExists()
        pager.performScrollToIndex(2)
        compose.waitForText("Article seulement en français")
        // The French variant of the tram story is hidden, because its English variant is already
        // shown.
        compose.onNodeWithText("Le tram prolongé jusqu'à l'aéroport").assertDoesNotExist()
        // Near the end of the first page the next one loads: the last filler arrives.
        pager.performScrollToIndex(50)
        // Index 61 only exists once the second page has added its rows, so the scroll keeps
        // failing until they arrive.
        compose.await("the second page") { runCatching { pager.performScrollToIndex(61) }.isSuccess }
        // fillerRow(55) is published on 30 − 55/24 = 28 November at 23 − 55 % 24 = 16:00, the
        // oldest filler.
        compose.waitForText("Filler story 55")
    }

    @Test
    fun secondTapOnHomeRefreshesFullyAndAFailureKeepsTheArticles() {
        compose.waitForText("Storm warning for the north")
        // The story added on 16 December only appears after a refresh fetches it again.
        app.backend.importArticle(storyRow("fresh", "en", "Fresh story from the newsroom", 16))
        // Home is already the current tab, so this tap is the second one and triggers a full
        // refresh.
        compose.onNodeWithText("Home").performClick()
        compose.waitForText("Fresh story from the newsroom")
        compose.await("the success toast") { ShadowToast.getTextOfLatestToast() == "Feed updated" }

        app.backend.unavailable = true
        compose.onNodeWithText("Home").performClick()
        // When the refresh fails, only a toast reports it and the articles already shown stay on
        // screen.
        compose.await("the failure toast") { ShadowToast.getTextOfLatestToast() == "Could not refresh the feed" }
        compose.waitForText("Storm warning for the north")
    }

    @Test
    fun tabsOpenTheirScreensBackReturnsHomeAndDetailHidesTheBars() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Discover").performClick()
        compose.waitForText("Search news")
        compose.onNodeWithText("Saved").performClick()
        compose.waitForText("Search saved articles")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Interface language")
        // Back from a tab leads to the home feed, not to the tab that was open before.
        pressBack()
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Storm warning for the north").performClick()
        compose.waitForText("Read full article")
        // The detail screen hides the bottom bar, so no tab label can be found.
        compose.onNodeWithText("Discover").assertDoesNotExist()
        compose.onNodeWithText("Profile").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class FeedResumeTest {
    private val app = AppTestRule {
        // Onboarded with English only and no sign-in, so the feed is a guest's feed.
        onboarded(Language.EN)
        (1..55).forEach { backend.importArticle(fillerRow(it)) }
        // A guest with four articles left today, who stopped last time at the oldest filler: it
        // comes only with the second page, which the short guest feed asks for at once.
        val access = DataStoreGuestAccessRepository(context)
        (1..25).forEach { access.recordArticleView("elsewhere-$it") }
        // filler-55 is already among today's 26 viewed ids, so opening it again costs nothing.
        access.recordArticleView("filler-55")
        // Writes the remembered home position straight into the preferences DataStore under its
        // raw key.
        context.dataStore.edit { it[stringPreferencesKey("home_article_id")] = "filler-55" }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun theFeedResumesAtTheRememberedArticleOnceItsPageArrives() {
        compose.waitForText("Filler story 55")
        compose.onNodeWithText("Filler story 55").assertIsDisplayed()
        // The first page, seen only until the jump, is neither counted nor remembered.
        val viewed = runBlocking { DataStoreGuestAccessRepository(app.context).usage.first().viewedArticleIds }
        // 25 + 1 = 26 ids, unchanged by the first page the feed passed through while jumping.
        assertEquals(26, viewed.size)
        assertEquals("filler-55", runBlocking { PreferencesRepository(app.context).preferences.first().homeArticleId })
    }
}
