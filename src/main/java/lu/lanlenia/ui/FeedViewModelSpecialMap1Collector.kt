package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.domain.model.Language

class FeedViewModelSpecialMap1Collector(
  private val downstream: FlowCollector<@JvmSuppressWildcards Set<Language>>
) : FlowCollector<Any?> {
  /**
   * Each preferences value becomes its article languages, English when none is chosen.
   */
  override suspend fun emit(value: Any?) =
    ArticleLanguagesCollector { languages -> downstream.emit(languages.toSet()) }.emit(value as UserPreferences)
}
