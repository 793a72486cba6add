package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only widens the element type from Ready to FeedUiState, once per collection.
 */
class FeedViewModelSpecialMap3(private val upstream: Flow<@JvmSuppressWildcards FeedUiState.Ready>) : Flow<FeedUiState> {
  override suspend fun collect(collector: FlowCollector<FeedUiState>) {
    upstream.collect(FeedViewModelSpecialMap3Collector(collector))
  }
}
