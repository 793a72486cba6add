/*
 * Covers the profile screen and the auth dialog: signing in with a wrong and then a right
 * password, changing article languages and topics, signing out, and registration with field
 * checks. A unit test checks validateRegistrationForm directly. The setup registers an account
 * with PersistentAuthRepository before MainActivity starts, so sign-in has an account to match.
 */
package lu.lanlenia

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.auth.PersistentAuthRepository
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.auth.validateRegistrationForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = AppTestRule {
        onboarded(Language.EN)
        // Registers an account ahead of time, so the same email and password can sign in later.
        PersistentAuthRepository(context).register("Reader", "reader@lanlenia.invalid", "password123")
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun preferences() = runBlocking { PreferencesRepository(app.context).preferences.first() }

    private fun openProfile() {
        compose.waitForText("Storm warning for the north")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Interface language")
    }

    /**
     * Finds a node by its text only inside an open dialog, away from the profile screen behind it.
     */
    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun signInChangeLanguagesAndTopicsThenSignOut() {
        openProfile()
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Sign in or register")
        inDialog("Email").performTextInput("reader@lanlenia.invalid")
        inDialog("Password").performTextInput("wrong-password")
        // Also requires a click action, so the match is a clickable "Sign in" inside the dialog.
        compose.onNode(hasText("Sign in") and hasAnyAncestor(isDialog()) and androidx.compose.ui.test.hasClickAction()).performClick()
        compose.waitForText("Wrong email or password.")
        inDialog("Password").performTextClearance()
        inDialog("Password").performTextInput("password123")
        compose.onNode(hasText("Sign in") and hasAnyAncestor(isDialog()) and androidx.compose.ui.test.hasClickAction()).performClick()
        // A correct sign-in closes every dialog.
        compose.await("the dialog to close on the new session") { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Reader").assertExists()
        compose.onNodeWithText("reader@lanlenia.invalid").assertExists()

        // Article languages: the second "Français" is the article-language row.
        compose.onAllNodesWithText("Français", substring = true)[1].performScrollTo().performClick()
        compose.await("French in the preferences") { preferences().articleLanguages == setOf(Language.EN, Language.FR) }
        // Adding French also fills Room with French articles.
        compose.await("the French feed in Room") { app.appDatabase { it.articleDao().count("fr") } > 0 }

        compose.onNodeWithText("0 topics selected").performScrollTo().performClick()
        compose.waitForText("Search topics")
        compose.onNodeWithTag("selection-dialog-search").performTextInput("trans")
        compose.waitForText("#transport")
        // Select all picks only the topics left by the "trans" filter, here one.
        compose.onNodeWithText("Select all").performClick()
        compose.waitForText("1 of ")
        inDialog("Save").performClick()
        compose.await("the topic selection") { preferences().topics == setOf("transport") && preferences().topicSelectionConfigured }

        // Sign out clears the likes and saves kept in Room.
        app.appDatabase { it.articleDao().setSaved("tram-extension", true) }
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        compose.waitForText("Guest")
        compose.await("the cleared flags") { app.appDatabase { it.articleDao().savedArticleIds() }.isEmpty() }
    }

    @Test
    fun registrationValidatesThenSucceedsAndGoogleReportsItsSetup() {
        openProfile()
        compose.onNodeWithText("Sign in").performClick()
        compose.waitForText("Sign in or register")
        compose.onNodeWithContentDescription("Continue with Google").performClick()
        // In this build the Google button only shows this message.
        compose.waitForText("Google sign-in is not set up in this build.")

        inDialog("No account yet? Register").performClick()
        compose.waitForText("Display name")
        // A one-letter name fails the 2 to 120 character rule.
        inDialog("Display name").performTextInput("R")
        inDialog("Email").performTextInput("not-an-email")
        inDialog("Password").performTextInput("password456")
        inDialog("Confirm password").performTextInput("password456")
        inDialog("Register").performScrollTo().performClick()
        compose.waitForText("Use 2 to 120 characters.")
        compose.onNodeWithText("Enter a valid email address.").assertExists()

        inDialog("Display name").performTextInput("ea")
        inDialog("Email").performTextInput("@lanlenia.invalid")
        inDialog("Register").performScrollTo().performClick()
        compose.waitForText("Your account is ready.")
        // After registering, the dialog is back in sign-in mode with the register link showing and
        // the new email filled in.
        assertTrue(compose.onAllNodesWithText("No account yet? Register").fetchSemanticsNodes().isNotEmpty())
        compose.onNodeWithText("not-an-email@lanlenia.invalid").assertExists()
    }
}

class RegistrationRulesTest {
    @Test
    fun everyFieldHasItsRule() {
        // The spaces around "Al" are trimmed, and an 8-character password with a matching
        // confirmation passes.
        assertTrue(validateRegistrationForm(" Al ", "a@b", "12345678", "12345678").isValid)
        // " A " trims to one letter, "a@" has no domain, and 7 characters is below the minimum.
        val invalid = validateRegistrationForm(" A ", "a@", "1234567", "")
        assertFalse(invalid.displayNameValid)
        assertFalse(invalid.emailValid)
        assertFalse(invalid.passwordValid)
        assertFalse("an empty confirmation never matches", invalid.passwordsMatch)
        // A space in the address, or nothing before the "@", makes the email invalid.
        assertFalse(validateRegistrationForm("Al", "a b@c", "12345678", "12345678").emailValid)
        assertFalse(validateRegistrationForm("Al", "@b", "12345678", "12345678").emailValid)
        // A 73-character password fails as too long, even with a matching confirmation.
        assertEquals(false, validateRegistrationForm("Al", "a@b", "x".repeat(73), "x".repeat(73)).passwordValid)
    }
}
