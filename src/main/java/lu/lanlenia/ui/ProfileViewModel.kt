/*
 * Exposes profile settings and account state to the screen and turns user actions into repository
 * writes. Preference, topic and publisher flows become StateFlows that keep their upstream running
 * for five seconds after the last collector leaves. authState merges the repository session with
 * four local flows into one UI state. Toggle methods share one mutex and each rewrites a whole
 * stored set. Each sign-in or registration call sets a shared busy flag before launching, and the
 * coroutine clears it when the call finishes.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.preferences.UserPreferences
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.model.Publisher
import lu.lanlenia.domain.repository.ArticleRepository

class ProfileViewModel @Inject constructor(
    private val preferencesRepository: UserPreferencesRepository,
    private val authRepository: AuthRepository,
    private val articleRepository: ArticleRepository
) : ViewModel() {
    /**
     * Until the repository emits, collectors see a default UserPreferences().
     */
    val preferences: StateFlow<UserPreferences> = preferencesRepository.preferences.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        UserPreferences()
    )
    val availableTopics: StateFlow<List<String>> = articleRepository.observeAvailableTopics()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val availablePublishers: StateFlow<List<Publisher>> = articleRepository.observeAvailablePublishers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * One busy flag for Google sign-in, email sign-in and registration, so only one of them runs
     * at a time.
     */
    private val signingIn = MutableStateFlow(false)
    private val authError = MutableStateFlow<String?>(null)
    private val authNotice = MutableStateFlow<String?>(null)
    private val registrationCompletedEmail = MutableStateFlow<String?>(null)
    /** Toggles run one at a time, so each reads the set the previous one stored. */
    private val toggles = Mutex()
    /**
     * combine waits for every source to emit once; the four local flows emit at once, so the first
     * real state waits only on the session.
     */
    val authState: StateFlow<ProfileAuthUiState> = combine(
        authRepository.session,
        signingIn,
        authError,
        authNotice,
        registrationCompletedEmail
    ) { session, busy, error, notice, completedEmail ->
        ProfileAuthUiState(
            session,
            busy,
            error,
            notice,
            completedEmail
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        ProfileAuthUiState()
    )

    fun toggleArticleLanguage(language: Language) {
        viewModelScope.launch {
            toggles.withLock {
                // Reads the repository flow, not the preferences StateFlow, which may still hold
                // the default value when nothing is collecting.
                val current = preferencesRepository.preferences.first().articleLanguages.toMutableSet()
                // The last remaining language cannot be deselected.
                if (!current.add(language) && current.size > 1) current.remove(language)
                // Example: with {EN, FR}, toggling FR stores {EN}; toggling EN then leaves {EN},
                // and that unchanged set is still written.
                preferencesRepository.setArticleLanguages(current)
            }
        }
    }

    fun setInterfaceLanguage(language: Language) {
        viewModelScope.launch { preferencesRepository.setInterfaceLanguage(language) }
    }

    fun setImagePanEnabled(enabled: Boolean) {
        viewModelScope.launch { preferencesRepository.setImagePanEnabled(enabled) }
    }

    fun toggleTopic(topic: String) {
        viewModelScope.launch {
            toggles.withLock {
                val current = preferencesRepository.preferences.first().topics.toMutableSet()
                // add returns false when the topic is already present, so one call flips it either
                // way; unlike languages, the set may become empty.
                if (!current.add(topic)) current.remove(topic)
                preferencesRepository.setTopics(current)
            }
        }
    }

    /**
     * Replaces the whole set without taking the toggle mutex.
     */
    fun setTopics(topics: Set<String>) {
        viewModelScope.launch { preferencesRepository.setTopics(topics) }
    }

    fun togglePublisher(publisherId: String) {
        viewModelScope.launch {
            toggles.withLock {
                val current = preferencesRepository.preferences.first().publisherIds.toMutableSet()
                if (!current.add(publisherId)) current.remove(publisherId)
                preferencesRepository.setPublishers(current)
            }
        }
    }

    fun setPublishers(publisherIds: Set<String>) {
        viewModelScope.launch { preferencesRepository.setPublishers(publisherIds) }
    }

    fun completeGoogleSignIn(idToken: String) {
        // The check and set both run before the coroutine starts, so a second tap made while a
        // sign-in is running returns here.
        if (signingIn.value) return
        signingIn.value = true
        viewModelScope.launch {
            // Clears the previous attempt's messages so only this attempt's outcome is shown.
            authError.value = null
            authNotice.value = null
            // A failure whose exception has no message shows the fixed fallback text.
            runCatching { authRepository.signInWithGoogle(idToken) }
                .onFailure { authError.value = it.message ?: "Google sign-in failed." }
            signingIn.value = false
        }
    }

    /**
     * Surfaces errors raised outside this view model; it leaves the busy flag unchanged.
     */
    fun reportSignInError(message: String) {
        authNotice.value = null
        authError.value = message
    }

    fun signInWithEmail(email: String, password: String) {
        if (signingIn.value) return
        signingIn.value = true
        viewModelScope.launch {
            authError.value = null
            authNotice.value = null
            runCatching { authRepository.signInWithEmail(email, password) }
                .onFailure { authError.value = it.message ?: "Sign-in failed." }
            signingIn.value = false
        }
    }

    fun register(displayName: String, email: String, password: String) {
        if (signingIn.value) return
        signingIn.value = true
        // Cleared synchronously so a previous registration's email is not shown while this one
        // runs.
        registrationCompletedEmail.value = null
        viewModelScope.launch {
            authError.value = null
            authNotice.value = null
            runCatching { authRepository.register(displayName, email, password) }
                .onSuccess { registration ->
                    authNotice.value = registration.message
                    registrationCompletedEmail.value = email.trim()
                }
                .onFailure { authError.value = it.message ?: "Registration failed." }
            signingIn.value = false
        }
    }

    /**
     * Personal article state is cleared only after the repository sign-out returns; if that call
     * throws, the clearing step does not run.
     */
    fun signOut() {
        viewModelScope.launch {
            authRepository.signOut()
            articleRepository.clearPersonalState()
        }
    }
}
