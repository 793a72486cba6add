package lu.lanlenia

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** Lets the main looper and Compose run until the condition holds, as a person waits for a screen. */
fun AndroidComposeTestRule<*, *>.await(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Still waiting for $what" }
        waitForIdle()
        Thread.sleep(20)
    }
}

/** Waits until some node shows the text (substring). */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = 10_000) =
    await("\"$text\" on screen", timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
