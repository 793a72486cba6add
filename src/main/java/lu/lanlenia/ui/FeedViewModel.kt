/*
 * Exposes the home feed as one StateFlow built from the article stream plus load metadata, and
 * routes user actions to the repositories. Refresh, next-page loading and new-article checks share
 * one mutex, so only one runs at a time. Each sets loadState before its work and resets it in a
 * finally block. Actions that need sign-in first read the current session, and one-off results
 * reach the UI through buffered channels exposed as flows.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import lu.lanlenia.data.access.GuestAccessRepository
import lu.lanlenia.data.access.GuestDailyUsage
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.repository.ArticleRepository

@HiltViewModel
class FeedViewModel @Inject constructor(
    internal val articleRepository: ArticleRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val guestAccessRepository: GuestAccessRepository,
    private val authRepository: AuthRepository
) : ViewModel() {
    /**
     * Starts as InitialLoading. Each mutex-guarded operation writes a busy value first, then
     * Content or ErrorWithExistingContent when it ends.
     */
    private val loadState = MutableStateFlow<FeedLoadState>(FeedLoadState.InitialLoading)
    private val newArticleCount = MutableStateFlow(0)
    /**
     * Shared by loadNextPage, checkForNewArticles and performRefresh. The first two skip the call
     * when it is held, while performRefresh waits for it.
     */
    private val operationMutex = Mutex()
    /**
     * distinctUntilChanged stops preference emissions that leave the languages unchanged from
     * restarting the per-language feeds downstream.
     */
    private val activeLanguages = ActiveLanguagesFlow(preferencesRepository.preferences)
        .distinctUntilChanged()
    private val activeFilters = ActiveFiltersFlow(preferencesRepository.preferences)
        .distinctUntilChanged()

    // One Room feed per chosen language, merged into one variant per article id.
    private val articles = activeLanguages
        .onEach(ArticleLanguagesSetter(articleRepository))
        .transformLatest(LanguageFeedFlatMapper(this)::invoke)

    private val feedMeta = combine(
        loadState,
        newArticleCount,
        preferencesRepository.preferences,
        FeedMetaCombiner()
    )

    /**
     * WhileSubscribed(5_000) keeps the upstream running for five seconds after the last collector
     * leaves. Loading stays the value until the first combined emission, and performRefresh reads
     * it to pick InitialLoading.
     */
    val state: StateFlow<FeedUiState> = FeedUiStateFlow(combine(articles, feedMeta, FeedReadyCombiner()::invoke))
        .catch(FeedErrorHandler()::invoke)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FeedUiState.Loading)

    val guestUsage = guestAccessRepository.usage.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = GuestDailyUsage()
    )

    val authSession = authRepository.session.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = null
    )

    /**
     * A buffered channel lets senders in launched coroutines go on without waiting for the UI.
     * receiveAsFlow hands each event to only one collector.
     */
    private val actionChannel = Channel<ArticleAction>(capacity = Channel.BUFFERED)
    val actions = actionChannel.receiveAsFlow()
    private val refreshResultChannel = Channel<Boolean>(capacity = Channel.BUFFERED)
    val refreshResults = refreshResultChannel.receiveAsFlow()

    init {
        // Collected in viewModelScope for the view model's whole lifetime, unlike the
        // WhileSubscribed flows above.
        viewModelScope.launch {
            combine(activeLanguages, activeFilters, LanguagesFiltersTriple())
                .collect(FilterChangeCollector(this@FeedViewModel))
        }
    }

    /**
     * Toggles by writing the negation of the article's current isSaved. Guests get a
     * SignInRequired event instead, and nothing is written.
     */
    fun setSaved(article: Article) {
        viewModelScope.launch {
            if (authRepository.session.first() == null) {
                actionChannel.send(ArticleAction.SignInRequired(RestrictedFeature.SAVE))
            } else {
                articleRepository.setSaved(article.id, !article.isSaved)
            }
        }
    }

    fun setLiked(article: Article) {
        viewModelScope.launch {
            if (authRepository.session.first() == null) {
                actionChannel.send(ArticleAction.SignInRequired(RestrictedFeature.LIKE))
            } else {
                articleRepository.setLiked(article.id, !article.isLiked)
            }
        }
    }

    /**
     * Guest views count toward guest usage rather than the article repository.
     */
    fun recordArticleView(article: Article) {
        viewModelScope.launch {
            if (authRepository.session.first() == null) {
                guestAccessRepository.recordArticleView(article.id)
            } else {
                articleRepository.recordView(article.id)
            }
        }
    }

    fun requestShare(article: Article) {
        viewModelScope.launch {
            val authenticated = authRepository.session.first() != null
            // For guests, a false result from recordShare sends ShareLimitReached and skips the
            // Share event.
            if (!authenticated && !guestAccessRepository.recordShare()) {
                actionChannel.send(ArticleAction.ShareLimitReached)
                return@launch
            }
            actionChannel.send(ArticleAction.Share(article))
            // Signed-in users have the share recorded on the article after the Share event is
            // sent; guests were already counted by recordShare.
            if (authenticated) articleRepository.recordShare(article.id)
        }
    }

    fun refresh(showFeedback: Boolean = false) {
        viewModelScope.launch { performRefresh(showFullSkeleton = false, reportResult = showFeedback) }
    }

    fun loadNextPage() {
        // This check avoids launching a coroutine while busy. The tryLock below still covers the
        // case where the lock is taken after the check.
        if (operationMutex.isLocked) return
        viewModelScope.launch {
            if (!operationMutex.tryLock()) return@launch
            loadState.value = FeedLoadState.PaginationLoading
            try {
                // Failures are swallowed, and the state returns to Content either way, so a failed
                // page load shows no error state.
                runCatching { articleRepository.loadNextPage() }
            } finally {
                loadState.value = FeedLoadState.Content
                operationMutex.unlock()
            }
        }
    }

    fun rememberPosition(articleId: String) {
        viewModelScope.launch { preferencesRepository.rememberHomeArticle(articleId) }
    }

    fun requestFullRefresh() {
        viewModelScope.launch {
            // Clears the remembered position before the refresh. The refresh also reports its
            // result and acknowledges the current articles.
            preferencesRepository.rememberHomeArticle(null)
            performRefresh(showFullSkeleton = true, reportResult = true, acknowledgeCurrentArticles = true)
        }
    }

    fun checkForNewArticles() {
        if (operationMutex.isLocked) return
        viewModelScope.launch {
            if (!operationMutex.tryLock()) return@launch
            loadState.value = FeedLoadState.RefreshCheck
            try {
                // The count changes only on success; a failed check keeps the previous count.
                runCatching { articleRepository.checkForNewArticles() }
                    .onSuccess { newArticleCount.value = it }
            } finally {
                loadState.value = FeedLoadState.Content
                operationMutex.unlock()
            }
        }
    }

    fun dismissNewArticles() {
        // Cleared locally at once, without waiting for the repository acknowledgement to finish.
        newArticleCount.value = 0
        viewModelScope.launch { articleRepository.acknowledgePendingNewArticles() }
    }

    fun recordSourceClick(article: Article) {
        viewModelScope.launch { articleRepository.recordSourceClick(article.id) }
    }

    internal suspend fun performRefresh(
        showFullSkeleton: Boolean,
        reportResult: Boolean,
        acknowledgeCurrentArticles: Boolean = false
    ) {
        // A refresh waits for a running refresh, page load or update check instead of being
        // dropped: the first sync often starts while the first update check is still running.
        operationMutex.lock()
        // For example, refresh() gives RefreshCheck. requestFullRefresh before the first feed
        // emission gives InitialLoading, and later it gives FullRefreshing.
        loadState.value = when {
            !showFullSkeleton -> FeedLoadState.RefreshCheck
            state.value is FeedUiState.Loading -> FeedLoadState.InitialLoading
            else -> FeedLoadState.FullRefreshing
        }
        var succeeded = false
        try {
            articleRepository.refresh()
            if (acknowledgeCurrentArticles) {
                articleRepository.acknowledgeCurrentArticles()
                // The banner count is zeroed only after the repository has acknowledged the
                // articles, and only on this path.
                newArticleCount.value = 0
            }
            succeeded = true
        } catch (error: Throwable) {
            // A failed refresh is reported through the load state and the refresh result.
        } finally {
            // Every exit path, including failure, leaves a non-busy load state before the lock is
            // released.
            loadState.value = if (succeeded) {
                FeedLoadState.Content
            } else {
                FeedLoadState.ErrorWithExistingContent
            }
            operationMutex.unlock()
        }
        // Sent after the mutex is released, so a waiting result collector never holds up other
        // operations.
        if (reportResult) refreshResultChannel.send(succeeded)
    }
}
