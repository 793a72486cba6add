/*
 * Launches the app on the backend stub with no setup, then prints the stub's address and every
 * text on the first screen, asserting nothing.
 */
package lu.lanlenia

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (`mvn test -Dtest=StartApp`), not a test of a job: the backend stand-in on
 * 127.0.0.1, then MainActivity from the manifest, and the text its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app = AppTestRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun start() {
        compose.waitForText("Welcome")
        println("Backend stand-in: ${app.backend.baseUrl}")
        println("Screen:")
        // Each sequence element is one depth of the unmerged semantics tree and ends when a level
        // has no children. Flattening yields the nodes breadth first, and only nodes with text are
        // printed, their parts joined by spaces.
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }
                .flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
                .forEach { println("  $it") }
        }
    }
}
