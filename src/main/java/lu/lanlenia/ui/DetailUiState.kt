/*
 * Detail view states; partial content and error each carry a reason string.
 */
package lu.lanlenia.ui

sealed interface DetailUiState {
    data object Loading : DetailUiState
    data object Content : DetailUiState
    data class PartialContent(val reason: String) : DetailUiState
    data class Error(val reason: String) : DetailUiState
}
