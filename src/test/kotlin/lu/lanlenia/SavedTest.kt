/*
 * Drives the Saved tab under Robolectric. A signed-in reader sees the articles saved at the
 * backend, narrows them with the search field, unsaves one and opens another, while a guest is
 * sent to sign in. Each class chains its AppTestRule outside the Compose rule, so whatever the app
 * rule prepares is in place before MainActivity is launched. Steps poll because the feed, the
 * filter and the backend calls all settle asynchronously.
 */
package lu.lanlenia

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import lu.lanlenia.domain.model.Language
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class SavedTest {
    private val app = AppTestRule {
        onboarded(Language.EN, Language.FR)
        signedIn()
        // Saved at the stand-in: the feed's first sync brings the flags into Room.
        client.setSaved("tram-extension", true)
        client.setSaved("jazz-festival", true)
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun savedArticlesAreFilteredUnsavedAndOpened() {
        // The Saved tab is clicked only once a home headline shows, so the tab bar is on screen.
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Saved").performClick()
        compose.waitForText("Tram line extended to the airport")
        compose.onNodeWithText("Winter jazz festival announced").assertExists()
        // One variant per article, though both are saved in English and French.
        compose.onNodeWithText("Le tram prolongé jusqu'à l'aéroport").assertDoesNotExist()

        compose.onNodeWithTag("saved-search").performTextInput("concerts")
        // assertDoesNotExist throws while the tram card is still shown, and runCatching turns that
        // into false, so await keeps polling until the filter has applied.
        compose.await("the filter") { runCatching { compose.onNodeWithText("Tram line extended to the airport").assertDoesNotExist() }.isSuccess }
        compose.onNodeWithText("Winter jazz festival announced").assertExists()
        // performTextInput appends, so without this clearance the field would read
        // "concertsnothing like this".
        compose.onNodeWithTag("saved-search").performTextClearance()
        compose.onNodeWithTag("saved-search").performTextInput("nothing like this")
        compose.waitForText("No saved article matches your search.")
        compose.onNodeWithTag("saved-search").performTextClearance()

        compose.waitForText("Tram line extended to the airport")
        // onFirst takes the first remove button on screen; the awaits below expect it to belong to
        // the tram card, so the list must show the tram card above the jazz card.
        compose.onAllNodesWithContentDescription("Remove from saved").onFirst().performClick()
        // On DELETE the stub drops the user's id from the article's save set, so an empty or
        // missing set proves the unsave reached the backend.
        compose.await("the unsave at the stand-in") { app.backend.saves["tram-extension"].isNullOrEmpty() }
        compose.await("the card to go") { runCatching { compose.onNodeWithText("Tram line extended to the airport").assertDoesNotExist() }.isSuccess }
        compose.onNodeWithText("Winter jazz festival announced").performClick()
        compose.waitForText("Read full article")
    }
}

@RunWith(RobolectricTestRunner::class)
class GuestSavedTest {
    private val app = AppTestRule { onboarded(Language.EN) }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun guestsAreAskedToSignIn() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Saved").performClick()
        // This class's setup has no signedIn(), so the Saved tab shows a prompt instead of a list.
        compose.waitForText("Sign in to see your saved articles.")
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Sign in or register")
    }
}
