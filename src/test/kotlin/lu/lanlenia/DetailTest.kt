/*
 * Tests the article detail screen end to end and DetailViewModel on its own. DetailTest starts
 * signed in with English articles. It uses the stub's beforeAnswer hook with latches, or blocks
 * Room's query threads, to force a set order between a refresh and a tap. DetailRulesTest builds
 * DetailViewModel by hand with a SavedStateHandle holding the article id and fresh repositories,
 * then uses settle until its state flows change.
 */
package lu.lanlenia

import android.os.Looper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.SavedStateHandle
import androidx.test.espresso.Espresso.pressBack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.data.auth.PersistentAuthRepository
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.DetailUiState
import lu.lanlenia.ui.DetailViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Fixes the simulated screen at 411 by 891 dp for every test in this class.
 */
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app = AppTestRule {
        onboarded(Language.EN)
        signedIn()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun openedArticleIsRefreshedSavedAndItsTopicOpensDiscover() {
        compose.waitForText("Storm warning for the north")
        // The stub's copy changes after the feed has loaded, so seeing the new title after opening
        // shows that the detail refreshes from the backend.
        app.backend.importArticle(storyRow("storm-warning", "en", "Storm warning upgraded to red", 15, 9).put("emergency", true))
        compose.onNodeWithText("Storm warning for the north").performClick()
        compose.waitForText("Storm warning upgraded to red")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // The label is checked only after the stub has recorded one save.
        compose.await("the saved flag at the stand-in") { app.backend.saves["storm-warning"]?.size == 1 }
        compose.waitForText("Saved")
        // The topic tag leads to the Discover screen, whose search field and topic text are
        // awaited.
        compose.onNodeWithText("#local-news").performScrollTo().performClick()
        compose.waitForText("Search news")
        compose.waitForText("local-news")
    }

    @Test
    fun aSaveTappedWhileTheRefreshIsHeldEndsSaved() {
        compose.waitForText("Storm warning for the north")
        // The refresh's answer is computed before the save reaches the stand-in, then held.
        val computed = CountDownLatch(1)
        val release = CountDownLatch(1)
        val answered = CountDownLatch(1)
        // computed opens once the refresh reaches the stub; the answer then waits for release, and
        // answered opens after it is sent.
        app.backend.beforeAnswer = { path -> if (path.endsWith("/articles/storm-warning")) { computed.countDown(); release.await(); answered.countDown() } }
        compose.onNodeWithText("Storm warning for the north").performClick()
        compose.await("the held refresh") { computed.count == 0L }
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // Released only after the save tap, so a refresh answer computed before the save arrives
        // after it.
        release.countDown()
        compose.await("the saved flag at the stand-in") { answered.count == 0L && app.backend.saves["storm-warning"]?.size == 1 }
        val deadline = System.currentTimeMillis() + 1_000
        // About a second of idle UI lets the late refresh land before the label is checked.
        compose.await("the refresh to land") { System.currentTimeMillis() > deadline }
        compose.onNodeWithText("Saved").assertExists()
        // Reads the app's own database file to confirm the saved flag was stored.
        assertTrue(app.appDatabase { db -> db.articleDao().savedArticleIds() }.contains("storm-warning"))
        // Back leaves the detail; the "Saved" node clicked next opens the saved list, which must
        // contain the article.
        pressBack()
        compose.onNodeWithText("Saved").performClick()
        compose.waitForText("Search saved articles")
        compose.waitForText("Storm warning for the north")
    }

    @Test
    fun aFailedRefreshShowsTheCachedCopyAsPartialContent() {
        compose.waitForText("Storm warning for the north")
        // The stub fails before the article opens, so the refresh fails while the feed's cached
        // copy exists.
        app.backend.unavailable = true
        compose.onNodeWithText("Storm warning for the north").performClick()
        compose.waitForText("Showing the saved copy")
        compose.onNodeWithText("Storm warning for the north").assertExists()
    }

    @Test
    fun theOriginalIsFetchedAndALanguageWithNoCopyOffersRetry() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Storm warning for the north").performClick()
        compose.waitForText("Read full article")
        // Only the non-selectable node with this text is clicked, not any selectable one sharing
        // the label.
        compose.onNode(hasText("Lëtzebuergesch") and !isSelectable()).performScrollTo().performClick()
        // The short wait for a cached copy runs on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.waitForText("Stuermwarnung fir den Norden")
        // Room's four query threads wait during the tap, so the refresh starts with the Luxembourgish copy still shown.
        val gate = CountDownLatch(1)
        repeat(4) { ArchTaskExecutor.getIOThreadExecutor().execute { gate.await() } }
        compose.onNodeWithText("Deutsch").performScrollTo().performClick()
        // Runs the tap's main-thread work while every query thread is blocked; countDown then
        // frees them.
        shadowOf(Looper.getMainLooper()).idle()
        gate.countDown()
        // The stub has no German copy, so the screen ends on the error with Retry.
        compose.waitForText("This article is not available right now.")
        compose.onNodeWithText("Retry").assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class DetailRulesTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * Each call builds a fresh in-memory database through app.repository() and keeps only the
     * repository.
     */
    private fun detail(articleId: String): DetailViewModel {
        return DetailViewModel(
            SavedStateHandle(mapOf("articleId" to articleId)),
            app.repository().second,
            PreferencesRepository(app.context),
            DataStoreGuestAccessRepository(app.context),
            PersistentAuthRepository(app.context),
        )
    }

    @Test
    fun anArticleWithNoCopyAnywhereEndsInAnErrorThatRetryRepeats() {
        // An id the stub does not know and no cache holds.
        val viewModel = detail("no-such-article")
        settle { viewModel.detailState.value is DetailUiState.Error }
        viewModel.retryDetails()
        // retryDetails sets Loading before the next attempt finishes, so it is seen without
        // settling.
        assertEquals(DetailUiState.Loading, viewModel.detailState.value)
        settle { viewModel.detailState.value is DetailUiState.Error }
        assertEquals("Article not found.", (viewModel.detailState.value as DetailUiState.Error).reason)
    }

    @Test
    fun aGuestPastTheDailyLimitIsRefused() {
        // Thirty distinct views are recorded with the app's own repository before the view model
        // reads usage.
        runBlocking { DataStoreGuestAccessRepository(app.context).let { access -> repeat(30) { access.recordArticleView("seen-$it") } } }
        val viewModel = detail("tram-extension")
        // accessAllowed stays null until the check finishes.
        settle { viewModel.accessAllowed.value != null }
        assertEquals(false, viewModel.accessAllowed.value)
        // A refused article must not be recorded as viewed.
        assertTrue(runBlocking { DataStoreGuestAccessRepository(app.context).usage.first() }.viewedArticleIds.none { it == "tram-extension" })
    }
}
