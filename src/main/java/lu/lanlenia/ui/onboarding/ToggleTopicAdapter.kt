/*
 * Forwards each topic string passed to it to the view model's topic toggle.
 */
package lu.lanlenia.ui.onboarding

import lu.lanlenia.ui.OnboardingViewModel

internal class ToggleTopicAdapter(
    private val viewModel: OnboardingViewModel,
) : (String) -> Unit {
    override fun invoke(topic: String) = viewModel.toggleTopic(topic)
}
