/*
 * Holds a code string and an integer label; equality compares both.
 */
package lu.lanlenia.ui.onboarding

internal data class TopicOption(
    val code: String,
    val label: Int,
)
