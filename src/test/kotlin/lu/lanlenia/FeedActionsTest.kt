/*
 * Drives the feed's per-article actions through the UI and checks both Room and the backend's
 * records. A signed-in reader gets the new-articles chip, like, save, share and "Read full
 * article". A guest whose daily article and share allowances are already used up gets sign-in and
 * limit prompts instead. Each class prepares its state inside AppTestRule, which RuleChain runs
 * before the compose rule launches MainActivity.
 */
package lu.lanlenia

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import kotlinx.coroutines.flow.first
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.domain.model.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

private const val STORM = "Storm warning for the north"

// On the default small screen the rail reaches under the search button.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class SignedInFeedActionsTest {
    private val app = AppTestRule {
        onboarded(Language.EN)
        signedIn()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Reads the storm warning as Room has it now: the first emission of the English feed, and
     * single throws unless exactly one row has that id.
     */
    private fun storm() = app.appDatabase { db -> db.articleDao().observeFeed("en").first().single { it.articleId == "storm-warning" } }

    @Test
    fun newArticlesChipCountsRefreshesOnTapAndIsDismissedBySwipingUp() {
        compose.waitForText(STORM)
        // An importedAt later than every seeded article makes this row count as new for the chip.
        app.backend.importArticle(storyRow("late-news", "en", "Late news from the council", 16).put("importedAt", "2030-01-01T00:00:00Z"))
        // Moves the Compose test clock on by 61 seconds; the chip is only awaited after this, so
        // the check for newer articles depends on time passing.
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForText("1 new article")
        compose.onNodeWithText("1 new article").performClick()
        compose.waitForText("Late news from the council")
        compose.await("the chip to go") { runCatching { compose.onNodeWithText("1 new article").assertDoesNotExist() }.isSuccess }

        app.backend.importArticle(storyRow("later-news", "en", "Later news", 16).put("importedAt", "2030-01-02T00:00:00Z"))
        compose.mainClock.advanceTimeBy(61_000)
        compose.waitForText("1 new article")
        // Drags from the chip's bottom to 300 px above its top, so the gesture clearly leaves the
        // chip upwards.
        compose.onNodeWithText("1 new article").performTouchInput { swipeUp(startY = bottom, endY = top - 300f) }
        compose.await("the chip to go") { runCatching { compose.onNodeWithText("1 new article").assertDoesNotExist() }.isSuccess }
        // Acknowledged: the next check finds nothing newer.
        compose.mainClock.advanceTimeBy(61_000)
        // Lets the check triggered by the last clock advance finish before asserting the chip
        // stays away.
        compose.waitForIdle()
        compose.onNodeWithText("new article", substring = true).assertDoesNotExist()
    }

    @Test
    fun likeAndSaveTakeTheServerStateAndShareIsRecorded() {
        compose.waitForText(STORM)
        compose.onAllNodesWithContentDescription("Like").onFirst().performClick()
        // The like is written to Room with a count of 1, not only shown as toggled in the UI.
        compose.await("the like in Room") { storm().let { it.isLiked && it.likeCount == 1L } }
        compose.onAllNodesWithContentDescription("Save").onFirst().performClick()
        compose.await("the server's counts in Room") { storm().let { it.isLiked && it.isSaved && it.likeCount == 1L && it.saveCount == 1L } }
        // Exactly one like was recorded on the backend for this article, so one tap sends one
        // request.
        assertEquals(1, app.backend.likes["storm-warning"]?.size)

        compose.onAllNodesWithContentDescription("Share").onFirst().performClick()
        compose.await("the share to be recorded") { app.backend.shares["storm-warning"] == 1 }
        // Robolectric records started activities; sharing starts a chooser rather than a direct
        // share target.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload needs API 33, so the older, deprecated one is used
        // here.
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text joins the title, the publisher name in brackets and the article URL.
        assertEquals("$STORM (Radio Lux) https://news.example.invalid/storm-warning", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun readFullArticleRecordsTheSourceClickAndOpensTheUrl() {
        compose.waitForText(STORM)
        compose.onAllNodesWithText("Read full article").onFirst().performClick()
        // sourceClicks holds pairs whose first value is the article id; the click must be recorded
        // before the browser intent is checked.
        compose.await("the source click") { app.backend.sourceClicks.any { it.first == "storm-warning" } }
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example.invalid/storm-warning", opened.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
class GuestFeedActionsTest {
    private val app = AppTestRule {
        onboarded(Language.EN)
        // Pre-fills today's guest counters before the activity starts, so every action in these
        // tests already meets its cap.
        val access = DataStoreGuestAccessRepository(context)
        // 29 articles from elsewhere and the storm warning: the daily 30 are used up.
        (1..29).forEach { access.recordArticleView("elsewhere-$it") }
        access.recordArticleView("storm-warning")
        // Ten shares use up the guest's daily share allowance.
        repeat(10) { access.recordShare() }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun guestsGetTheSignInDialogOnSave() {
        compose.waitForText(STORM)
        compose.onAllNodesWithContentDescription("Save").onFirst().performClick()
        compose.waitForText("Sign in to save articles.")
        // "Continue to sign in" is matched inside the dialog only, so any same-text node behind it
        // cannot be picked.
        compose.onNode(hasText("Continue to sign in") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Sign in or register")
    }

    @Test
    fun guestsGetTheShareLimitAndTheArticleLimitPage() {
        compose.waitForText(STORM)
        compose.onAllNodesWithContentDescription("Share").onFirst().performClick()
        compose.waitForText("Guests can share 10 times a day.", 5_000)
        // When the share limit is hit, no chooser is started.
        assertTrue(shadowOf(compose.activity).nextStartedActivity == null)
        compose.onNodeWithText("Cancel").performClick()

        // Only the viewed storm warning stays open; the next page is the limit page.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        // Page 1 of the pager is the limit page, and the tram article that would follow the storm
        // warning is not rendered.
        compose.waitForText("Guests can open 30 articles a day.")
        compose.onNodeWithText("Tram line extended to the airport").assertDoesNotExist()
    }
}
