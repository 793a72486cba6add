/*
 * Turns a UserPreferences flow into a flow of language sets. All mapping happens in
 * ActiveLanguagesCollector, so this class only passes the collector through and adds no buffering
 * of its own.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.domain.model.Language

/**
 * Cold flow: each collect re-collects upstream through a new collector wrapping the given
 * downstream.
 */
class ActiveLanguagesFlow(private val upstream: Flow<UserPreferences>) : Flow<Set<Language>> {
  override suspend fun collect(collector: FlowCollector<Set<Language>>) {
    upstream.collect(ActiveLanguagesCollector(collector))
  }
}
