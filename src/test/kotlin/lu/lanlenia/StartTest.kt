/*
 * Checks where the app opens. A fresh install shows onboarding, and an install whose preferences
 * already record finished onboarding opens on home with four tabs.
 */
package lu.lanlenia

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.domain.model.Language
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = AppTestRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun freshInstallShowsOnboarding() {
        compose.waitForText("Welcome to LanleNia")
    }
}

@RunWith(RobolectricTestRunner::class)
class StartAfterOnboardingTest {
    private val app = AppTestRule {
        // Finished onboarding is written straight to preferences before the activity starts, which
        // skips the onboarding screens.
        PreferencesRepository(context).completeOnboarding(Language.EN, setOf(Language.EN), setOf("transport"))
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun completedOnboardingOpensHomeWithFourTabs() {
        compose.waitForText("Discover")
        // Discover is awaited first because it is also a tab label, so the other three labels are
        // checked only once the tab bar is up.
        listOf("Home", "Discover", "Saved", "Profile").forEach { compose.onNodeWithText(it).assertExists() }
    }
}
