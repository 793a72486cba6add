/*
 * Wraps the onboarding view model as a plain (Language) -> Unit function that forwards each
 * selected language.
 */
package lu.lanlenia.ui.onboarding

import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.OnboardingViewModel

internal class SelectInterfaceLanguageAdapter(
    private val viewModel: OnboardingViewModel,
) : (Language) -> Unit {
    override fun invoke(language: Language) = viewModel.selectInterfaceLanguage(language)
}
