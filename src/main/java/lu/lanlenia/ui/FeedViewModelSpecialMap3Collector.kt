package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector

class FeedViewModelSpecialMap3Collector(
  private val downstream: FlowCollector<@JvmSuppressWildcards FeedUiState>
) : FlowCollector<FeedUiState.Ready> {
  /**
   * Forwards each Ready value unchanged, typed as the wider FeedUiState.
   */
  override suspend fun emit(value: FeedUiState.Ready) = downstream.emit(
    value
  )
}
