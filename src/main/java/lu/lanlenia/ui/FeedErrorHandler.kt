/*
 * Converts a failure into a single FeedUiState.Error emission on a collector that accepts any
 * supertype of FeedUiState.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector

internal class FeedErrorHandler {
  suspend operator fun invoke(collector: FlowCollector<in FeedUiState>, e: Throwable) {
    // A throwable without a message still yields an Error state with fallback text.
    val message = e.message ?: "Unknown error"
    collector.emit(FeedUiState.Error(message))
  }
}
