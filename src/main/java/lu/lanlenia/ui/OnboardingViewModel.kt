/*
 * Holds onboarding choices in a state flow, replacing the state with a modified copy on each call,
 * and finish saves the current choices through the preferences repository in a coroutine tied to
 * the view model's lifetime.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Language

class OnboardingViewModel @Inject constructor(
  private val preferencesRepository: UserPreferencesRepository,
) : ViewModel() {
  private val _state = MutableStateFlow(OnboardingUiState())
  val state: StateFlow<OnboardingUiState> = _state

  fun next() {
    // The step rises by one but is capped at 2, so calls at step 2 leave it there.
    _state.value = _state.value.copy(step = (_state.value.step + 1).coerceAtMost(2))
  }

  fun selectInterfaceLanguage(language: Language) {
    _state.value = _state.value.copy(interfaceLanguage = language)
  }

  fun toggleArticleLanguage(language: Language) {
    // With only EN selected, toggling EN fails to add and the size is 1, so EN stays selected.
    val selected = _state.value.articleLanguages.toMutableSet()
    // At least one article language stays selected.
    if (!selected.add(language) && selected.size > 1) selected.remove(language)
    _state.value = _state.value.copy(articleLanguages = selected)
  }

  fun toggleTopic(topic: String) {
    val selected = _state.value.topics.toMutableSet()
    // Unlike article languages, topics may become empty.
    if (!selected.add(topic)) selected.remove(topic)
    _state.value = _state.value.copy(topics = selected)
  }

  fun finish() {
    // The snapshot is read before launching, so edits made afterwards are not saved.
    val value = _state.value
    viewModelScope.launch {
      preferencesRepository.completeOnboarding(
        value.interfaceLanguage,
        value.articleLanguages,
        value.topics,
      )
    }
  }
}
