/*
 * Exposes the view model's article-language toggle as a (Language) -> Unit function, forwarding
 * each call unchanged.
 */
package lu.lanlenia.ui.onboarding

import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.OnboardingViewModel

internal class ToggleArticleLanguageAdapter(
    private val viewModel: OnboardingViewModel,
) : (Language) -> Unit {
    override fun invoke(language: Language) = viewModel.toggleArticleLanguage(language)
}
