/*
 * Immutable onboarding state: current step, interface language, article languages and topics, each
 * with a default.
 */
package lu.lanlenia.ui

import lu.lanlenia.domain.model.Language

data class OnboardingUiState(
  val step: Int = 0,
  val interfaceLanguage: Language = Language.EN,
  val articleLanguages: Set<Language> = setOf(Language.EN),
  val topics: Set<String> = setOf("local-news", "transport", "culture"),
)
