/*
 * Walks through onboarding in the UI and checks what it stores: interface language, article
 * languages, topics and the app locale. It also checks the first step's drawing. The taller screen
 * qualifier gives room for the language cards. RuleChain runs app before compose starts
 * MainActivity, and no setup block is given, so onboarding is still pending.
 */
package lu.lanlenia

import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.drawToBitmap
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.domain.model.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The default screen is too short for the four language cards of a step.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = AppTestRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun onboardingStoresTheChoicesAndOpensHome() {
        compose.waitForText("Welcome to LanleNia")
        // Picks French as the interface language on the first step.
        compose.onNodeWithText("Français", substring = true).performClick()
        compose.onNodeWithText("Continue").performClick()
        // Continuing with no article language chosen shows this message and stays on the step.
        compose.waitForText("Select at least one language")
        compose.onNodeWithText("Deutsch", substring = true).performClick()
        // English is the only other choice: removing it leaves German, which can't be removed.
        compose.onNodeWithText("English", substring = true).performClick()
        compose.onNodeWithText("Deutsch", substring = true).performClick()
        // The step indicator still reads 1/4 after the failed continue.
        compose.onNodeWithText("1/4", substring = true).assertExists()
        compose.onNodeWithText("Continue").performClick()
        compose.waitForText("Choose your topics")
        listOf("Local news", "Transport", "Culture").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        // With these three topics toggled, "Get started" stays disabled.
        compose.onNodeWithText("Get started").assertIsNotEnabled()
        compose.onNodeWithText("Politics").performScrollTo().performClick()
        // After the four taps, "politics" is the only topic stored.
        compose.onNodeWithText("Get started").performClick()

        compose.waitForText("Discover")
        val stored = runBlocking { PreferencesRepository(app.context).preferences.first() }
        assertTrue(stored.onboardingComplete)
        assertEquals(Language.FR, stored.interfaceLanguage)
        assertEquals(setOf(Language.DE), stored.articleLanguages)
        assertEquals(setOf("politics"), stored.topics)
        // The interface choice becomes the AppCompat application locale, and that change is
        // awaited rather than read at once.
        compose.await("French as the app locale") { AppCompatDelegate.getApplicationLocales().toLanguageTags() == "fr" }
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which drawToBitmap needs.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theStepIndicatorIsDrawnAboveTheStep() {
        compose.waitForText("Welcome to LanleNia")
        val screen = compose.activity.window.decorView.drawToBitmap()
        // The top-left pixel is taken as the background colour.
        val background = screen.getPixel(0, 0)
        val titleTop = compose.onNodeWithText("Welcome to LanleNia").fetchSemanticsNode().boundsInRoot.top.toInt()
        // Only the three segments span the width above the title; the mark above it is narrow.
        val widestRow = (0 until titleTop).maxOf { y -> (0 until screen.width).count { x -> screen.getPixel(x, y) != background } }
        // On a 1000-pixel-wide screen, a row needs more than 500 non-background pixels to pass.
        assertTrue("widest row above the title: $widestRow of ${screen.width}", widestRow > screen.width / 2)
    }
}
