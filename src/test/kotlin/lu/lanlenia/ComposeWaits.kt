package lu.lanlenia

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** Waits until some node shows the text (substring), as a person waits for a screen. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
