/*
 * Polling waits for Robolectric tests: two for screens driven by a compose rule and one for view
 * models without a screen. Each checks the condition first, fails with a message once its
 * wall-clock deadline passes, and sleeps 20 ms between rounds so background threads, such as the
 * stub's, can make progress.
 */
package lu.lanlenia

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Lets the main looper and Compose run until the condition holds, as a person waits for a screen. */
fun AndroidComposeTestRule<*, *>.await(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Still waiting for $what" }
        // waitForIdle lets Compose recompose and the main looper run queued work before the next
        // check.
        waitForIdle()
        Thread.sleep(20)
    }
}

/** Waits until some node shows the text (substring). */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = 10_000) =
    await("\"$text\" on screen", timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** For view models run without a screen: moves the main looper's clock until the condition holds. */
fun settle(until: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!until()) {
        check(System.currentTimeMillis() < deadline) { "the view model did not settle" }
        // Robolectric's main looper does not advance on its own here; idleFor moves its clock 100
        // ms per round and runs any tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
