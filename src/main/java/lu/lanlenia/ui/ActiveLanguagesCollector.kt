/*
 * Maps each UserPreferences value to a set of languages by delegating to a new
 * ArticleLanguagesCollector for each value. Its list is turned into a set, which drops duplicates,
 * before it goes downstream.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.domain.model.Language

class ActiveLanguagesCollector(
  private val downstream: FlowCollector<Set<Language>>
) : FlowCollector<UserPreferences> {
  /**
   * Each preferences value becomes its article languages, English when none is chosen.
   */
  override suspend fun emit(value: UserPreferences) =
    ArticleLanguagesCollector { languages -> downstream.emit(languages.toSet()) }.emit(value)
}
