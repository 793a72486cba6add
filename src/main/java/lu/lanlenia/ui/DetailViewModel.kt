/*
 * Screen state for one article, keyed by the id saved in navigation state. A language chosen on
 * screen, or else the stored preference, picks which copy is observed. Opening the screen records
 * a view, or for guests a counted view that decides access. A refresh job fetches the details and
 * moves the status from loading to content, partial content or error. Save and share wait for the
 * current session and report sign-in or guest-limit outcomes through a one-shot action stream.
 */
package lu.lanlenia.ui

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import lu.lanlenia.data.access.GuestAccessRepository
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.repository.ArticleRepository

class DetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val articleRepository: ArticleRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val guestAccessRepository: GuestAccessRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the screen was opened without this argument.
     */
    private val articleId = checkNotNull(savedStateHandle.get<String>("articleId"))
    /**
     * Null means no explicit choice, so the preferred article language applies.
     */
    private val selectedLanguage = MutableStateFlow<Language?>(null)
    /**
     * Buffered so sends rarely wait when no one collects; receiveAsFlow hands each action to only
     * one collector.
     */
    private val actionChannel = Channel<ArticleAction>(Channel.BUFFERED)
    /**
     * The latest refresh job; toggleSaved joins it and refreshDetails cancels or skips based on
     * it.
     */
    private var detailRequest: Job? = null
    private val _detailState = MutableStateFlow<DetailUiState>(DetailUiState.Loading)

    val actions = actionChannel.receiveAsFlow()
    val detailState: StateFlow<DetailUiState> = _detailState
    val accessAllowed = MutableStateFlow<Boolean?>(null)

    init {
        viewModelScope.launch {
            // Each session emission records another view; a guest's access follows the result of
            // the guest view count.
            authRepository.session.collect { session ->
                if (session != null) {
                    accessAllowed.value = true
                    articleRepository.recordView(articleId)
                } else {
                    accessAllowed.value = guestAccessRepository.recordArticleView(articleId)
                }
            }
        }
    }
    /**
     * distinctUntilChanged stops a repeated language from restarting observation, and
     * flatMapLatest drops the old language's stream on a switch; upstream stays active 5 s after
     * the last subscriber.
     */
    val article: StateFlow<Article?> = combine(
        selectedLanguage,
        preferencesRepository.preferences.map { it.articleLanguage }
    ) { selected, preferred -> selected ?: preferred }
        .distinctUntilChanged()
        .flatMapLatest { language -> articleRepository.observeArticle(articleId, language) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    val authSession = authRepository.session
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * True only with two or more chosen article languages.
     */
    val showLanguageBadge = preferencesRepository.preferences
        .map { preferences -> preferences.articleLanguages.size > 1 }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Declared after article so the refresh, which reads article, never sees the property
     * uninitialized.
     */
    init {
        refreshDetails()
    }

    fun selectLanguage(language: Language) {
        selectedLanguage.value = language
        // Forced so a request for the previous language is cancelled rather than left to finish.
        refreshDetails(force = true)
    }

    fun showOriginal() {
        // Selects the original language and fetches its copy, like a language chip.
        article.value?.let { selectLanguage(it.originalLanguage) }
    }

    fun toggleSaved() {
        // The article is captured now, so the toggle is based on the save flag at tap time.
        val item = article.value ?: return
        viewModelScope.launch {
            if (authRepository.session.first() == null) {
                actionChannel.send(ArticleAction.SignInRequired(RestrictedFeature.SAVE))
            } else {
                // A running refresh writes a copy answered before this save: it must land first.
                detailRequest?.join()
                articleRepository.setSaved(item.id, !item.isSaved)
            }
        }
    }

    fun requestShare() {
        val item = article.value ?: return
        viewModelScope.launch {
            val authenticated = authRepository.session.first() != null
            // Only guests are counted; when the count is refused, nothing is shared.
            if (!authenticated && !guestAccessRepository.recordShare()) {
                actionChannel.send(ArticleAction.ShareLimitReached)
                return@launch
            }
            actionChannel.send(ArticleAction.Share(item))
            // Recorded after the share action is queued, and only for signed-in users.
            if (authenticated) articleRepository.recordShare(item.id)
        }
    }

    fun recordSourceClick() {
        val item = article.value ?: return
        viewModelScope.launch {
            articleRepository.recordSourceClick(item.id)
        }
    }

    /**
     * Forcing cancels any running request and starts over.
     */
    fun retryDetails() { refreshDetails(force = true) }

    private fun refreshDetails(force: Boolean = false) {
        // A non-forced call reuses a running request; a forced one cancels it, whose catch
        // rethrows so it cannot overwrite the new status.
        if (!force && detailRequest?.isActive == true) return
        if (force) detailRequest?.cancel()
        detailRequest = viewModelScope.launch {
            _detailState.value = DetailUiState.Loading
            val language = selectedLanguage.value
                ?: preferencesRepository.preferences.first().articleLanguage
            // Briefly wait for a locally stored copy so a failed refresh can still show partial content.
            val cached = withTimeoutOrNull(CACHE_LOOKUP_TIMEOUT_MS) {
                article.filterNotNull().first()
            }

            try {
                val refreshed = withTimeout(DETAIL_REQUEST_TIMEOUT_MS) {
                    articleRepository.refreshArticle(articleId, language)
                }
                // Any copy counts: a refresh returning null still yields Content if a stored copy
                // appeared within 500 ms.
                val resolved = refreshed != null || article.value != null || cached != null
                _detailState.value = if (resolved) DetailUiState.Content else DetailUiState.Error("Article content is unavailable.")
            } catch (exception: Throwable) {
                // A request timeout is reported like any other failure; other cancellations propagate.
                if (exception is CancellationException && exception !is TimeoutCancellationException) throw exception
                // Falls back to the copy found during the cache wait when the observed value is
                // still null.
                val item = article.value ?: cached
                // Wrapped so a logging failure cannot skip the status update below.
                runCatching {
                    Log.w(
                        DETAIL_LOG_TAG,
                        "publisher=${item?.publisher?.name ?: "unknown"} url=${item?.originalUrl ?: "unknown"} strategy=stored-rss-api failure=${exception.javaClass.simpleName}"
                    )
                }
                // With a copy to show, the failure is partial; the message may be an empty string.
                _detailState.value = if (item != null) {
                    DetailUiState.PartialContent(exception.message.orEmpty())
                } else {
                    DetailUiState.Error(exception.message.orEmpty())
                }
            }
        }
    }


    private companion object {
        const val DETAIL_LOG_TAG = "ArticleDetails"
        /**
         * How long the refresh waits for a stored copy before requesting.
         */
        const val CACHE_LOOKUP_TIMEOUT_MS = 500L
        /**
         * Upper bound for one refresh request; exceeding it is reported as a failure.
         */
        const val DETAIL_REQUEST_TIMEOUT_MS = 10_000L
    }
}
