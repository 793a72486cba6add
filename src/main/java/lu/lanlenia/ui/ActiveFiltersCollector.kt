/*
 * Turns each UserPreferences value into a pair of topic and publisher filter sets and passes it to
 * the wrapped downstream collector. ActiveFiltersFlow creates one of these for each collection.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.preferences.UserPreferences

class ActiveFiltersCollector(
  private val downstream: FlowCollector<Pair<Set<String>, Set<String>>>
) : FlowCollector<UserPreferences> {
  /**
   * Topics and publishers are mapped independently, and exactly one pair is emitted for each
   * preferences value.
   */
  override suspend fun emit(value: UserPreferences) {
    // Unconfigured selections pass no filter; an empty configured selection maps to a placeholder value.
    val topics = when {
      // Example: with topicSelectionConfigured false the set is empty even when topics holds
      // entries.
      !value.topicSelectionConfigured -> emptySet()
      value.topics.isEmpty() -> setOf("__none__")
      else -> value.topics
    }
    // Publishers follow the topics rule: unconfigured yields an empty set, configured-but-empty
    // yields one placeholder.
    val publishers = when {
      !value.publisherSelectionConfigured -> emptySet()
      value.publisherIds.isEmpty() -> setOf("00000000-0000-0000-0000-000000000000")
      else -> value.publisherIds
    }
    // Topics go first in the pair and publishers second.
    downstream.emit(Pair(topics, publishers))
  }
}
