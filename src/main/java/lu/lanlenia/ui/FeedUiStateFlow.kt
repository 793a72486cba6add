/*
 * Lets a Ready-only flow be collected where a FeedUiState flow is expected, by routing its values
 * through FeedUiStateCollector.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only widens the element type from Ready to FeedUiState, once per collection.
 */
class FeedUiStateFlow(private val upstream: Flow<FeedUiState.Ready>) : Flow<FeedUiState> {
  override suspend fun collect(collector: FlowCollector<FeedUiState>) {
    upstream.collect(FeedUiStateCollector(collector))
  }
}
