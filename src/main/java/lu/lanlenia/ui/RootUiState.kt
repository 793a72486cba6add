package lu.lanlenia.ui

import lu.lanlenia.data.preferences.UserPreferences

/** Snapshot for the app shell; starts in the loading state until preferences arrive. */
data class RootUiState(
    val loading: Boolean = true,
    val preferences: UserPreferences = UserPreferences(),
)
