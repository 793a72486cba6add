/*
 * Adapts a UserPreferences flow into a flow of topic and publisher filter pairs. It collects
 * upstream through a fresh ActiveFiltersCollector bound to each downstream collector.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences

/**
 * Cold flow: each collection re-collects upstream and emits one topics/publishers pair per
 * preferences value.
 */
class ActiveFiltersFlow(private val upstream: Flow<UserPreferences>) : Flow<Pair<Set<String>, Set<String>>> {
  override suspend fun collect(collector: FlowCollector<Pair<Set<String>, Set<String>>>) {
    upstream.collect(ActiveFiltersCollector(collector))
  }
}
