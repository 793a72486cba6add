/*
 * Exercises comments through the full app and through CommentsViewModel alone. The two UI classes
 * chain AppTestRule outside the compose rule, so the stub runs and the DataStores are seeded
 * before MainActivity launches, and they drive the screen with the waits from ComposeWaits.
 * CommentsRulesTest builds the view model over an in-memory repository and uses settle to advance
 * the main looper. It checks that a failed post is rolled back and that a late fetch for a
 * previously opened article is ignored.
 */
package lu.lanlenia

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.comments.CommentsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * The setup signs in and posts the seeded comment through the app's client, so the activity
     * starts with a session and one comment; check fails the setup early if the name from signedIn
     * is not "Reader".
     */
    private val app = AppTestRule {
        onboarded(Language.EN)
        val session = signedIn()
        client.postComment("storm-warning", "Stay safe, everyone", null)
        check(session.displayName == "Reader")
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun signedInReadersPostReplyAndReport() {
        compose.waitForText("Storm warning for the north")
        // Several cards carry the Comments description; the first one opens the storm-warning
        // comments awaited next.
        compose.onAllNodesWithContentDescription("Comments").onFirst().performClick()
        compose.waitForText("Stay safe, everyone")
        compose.onNodeWithTag("comment-input").performTextInput("Thanks for the warning")
        compose.onNodeWithTag("comment-send").performClick()
        // The server's comment replaces the pending one and the draft is cleared.
        compose.await("the confirmed comment") { compose.onAllNodesWithText("Thanks for the warning").fetchSemanticsNodes().size == 1 && app.backend.comments.size == 2 }
        compose.waitForText("Comments · 2")
        // The first post is a top-level comment, so the stub stores its parent as null.
        assertTrue(app.backend.comments.last().isNull("parentCommentId"))

        // The first Reply button belongs to the seeded comment, the one the reply's
        // parentCommentId is compared against below.
        compose.onAllNodesWithText("Reply").onFirst().performClick()
        compose.waitForText("Replying to Reader")
        compose.onNodeWithTag("comment-input").performTextInput("Agreed")
        compose.onNodeWithTag("comment-send").performClick()
        compose.waitForText("Comments · 3")
        compose.await("the reply at the stand-in") { app.backend.comments.size == 3 }
        // Fetched through the client so stored ids can be compared, which the screen does not
        // show.
        val comments = runBlocking { app.client.fetchComments("storm-warning") }
        assertEquals(comments.first().id, comments.single { it.text == "Agreed" }.parentCommentId)

        compose.onAllNodesWithText("Report").onFirst().performClick()
        // Matching only a node inside a dialog clicks the dialog's button rather than any other
        // "Submit report" text.
        compose.onNode(hasText("Submit report") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Thank you. The comment was reported.")
        // With no reason picked, the single recorded report is expected to pair the first
        // comment's id with "SPAM".
        assertEquals(comments.first().id to "SPAM", app.backend.reports.single().let { it.first to it.second })
    }
}

@RunWith(RobolectricTestRunner::class)
class GuestCommentsTest {
    /**
     * No signedIn here, so the app starts as a guest.
     */
    private val app = AppTestRule { onboarded(Language.EN) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun guestsSeeTheSignInPromptThatOpensTheAuthenticationDialog() {
        compose.waitForText("Storm warning for the north")
        compose.onAllNodesWithContentDescription("Comments").onFirst().performClick()
        compose.waitForText("No comments yet")
        compose.onNodeWithText("Sign in to comment").assertExists()
        compose.onNodeWithTag("comment-input").assertDoesNotExist()
        // Restricted to a node inside a dialog so the prompt's "Sign in" is clicked, not another
        // node with that text.
        compose.onNode(hasText("Sign in") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForText("Sign in or register")
        // With the authentication dialog open, the comments content is expected to be gone.
        compose.onNodeWithText("No comments yet").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class CommentsRulesTest {
    /**
     * No compose rule: the view model runs without an activity.
     */
    @get:Rule
    val app = AppTestRule()

    @Test
    fun aFailedPostRemovesThePendingCommentAndLowersTheCountAgain() {
        val (database, repository) = app.repository()
        // refresh fills the repository from the stub, so tram-extension is cached before its
        // comment count is read.
        val session = runBlocking {
            repository.refresh()
            app.signedIn()
        }
        val viewModel = CommentsViewModel(app.client, repository)
        // Switched off only after sign-in and refresh, so the submit alone fails.
        app.backend.unavailable = true
        viewModel.submit("tram-extension", "Lost in transit", null, session)
        // Read without settling: the pending comment must already be in state when submit returns.
        assertEquals("Lost in transit", viewModel.state.value.comments.single().text)
        settle { !viewModel.state.value.submitting }
        assertEquals(emptyList<Any>(), viewModel.state.value.comments)
        assertEquals(false, viewModel.state.value.submissionSucceeded)
        // The cached count goes up for the pending comment and back down on failure, ending at its
        // starting value, 0.
        assertEquals(0L, runBlocking { repository.observeArticle("tram-extension", Language.EN).first()!!.commentCount })
        assertFalse(viewModel.state.value.error.isNullOrBlank())
        database.close()
    }

    @Test
    fun aFetchThatEndsAfterAnotherArticleWasOpenedIsIgnored() {
        val (database, repository) = app.repository()
        runBlocking {
            app.signedIn()
            app.client.postComment("storm-warning", "About the storm", null)
            app.client.postComment("tram-extension", "About the tram", null)
        }
        // release holds the storm-warning comment fetch at the stub; answered signals that its
        // late answer was sent.
        val release = CountDownLatch(1)
        val answered = CountDownLatch(1)
        // beforeAnswer runs for every request path; only the storm-warning comments fetch blocks.
        app.backend.beforeAnswer = { path -> if (path.endsWith("/storm-warning/comments")) { release.await(); answered.countDown() } }
        val viewModel = CommentsViewModel(app.client, repository)
        try {
            viewModel.load("storm-warning")
            viewModel.load("tram-extension")
            // The tram fetch completes while the storm fetch is still held, so comments become
            // non-empty first.
            settle { viewModel.state.value.comments.isNotEmpty() }
        } finally {
            // Released in finally so the stub's thread is not left blocked if settle throws.
            release.countDown()
        }
        answered.await()
        // After the stale answer is sent, the looper runs for about another second so that answer
        // could land; state must still hold only the tram comment.
        val deadline = System.currentTimeMillis() + 1_000
        settle { System.currentTimeMillis() > deadline }
        assertEquals(listOf("About the tram"), viewModel.state.value.comments.map { it.text })
        database.close()
    }
}
