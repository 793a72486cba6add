/*
 * Lets a collector of FeedUiState receive a flow of Ready values; FeedUiStateFlow creates one per
 * collection.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector

class FeedUiStateCollector(
  private val downstream: FlowCollector<FeedUiState>
) : FlowCollector<FeedUiState.Ready> {
  /**
   * Forwards each Ready value unchanged, typed as the wider FeedUiState.
   */
  override suspend fun emit(value: FeedUiState.Ready) = downstream.emit(
    value
  )
}
