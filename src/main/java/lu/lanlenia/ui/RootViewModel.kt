/*
 * Turns each preferences emission into a loaded RootUiState and shares it as a StateFlow.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import lu.lanlenia.data.preferences.UserPreferencesRepository

class RootViewModel @Inject constructor(
    preferencesRepository: UserPreferencesRepository,
) : ViewModel() {

    /**
     * Reports loading as true until the first preferences value arrives. Upstream collection stops
     * 5 seconds after the last subscriber leaves, and the StateFlow keeps its latest value.
     */
    val state: StateFlow<RootUiState> = preferencesRepository.preferences
        .map { prefs -> RootUiState(loading = false, preferences = prefs) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = RootUiState(),
        )
}
