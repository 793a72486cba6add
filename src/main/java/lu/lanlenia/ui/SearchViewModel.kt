/*
 * Drives a search screen: typing updates the query, a submission passes a guest-usage check and is
 * saved to history, then pages of remote articles are fetched and merged into one list. Private
 * MutableStateFlows hold the query, results, loading, paging and error state, and they are
 * combined in stages into a single SearchUiState. Starting a search cancels any running search and
 * pagination job, and a mutex keeps page loads from interleaving. A page that arrives after a
 * different query was submitted is dropped, so only the current search writes results.
 */
package lu.lanlenia.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lu.lanlenia.data.access.GuestAccessRepository
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.repository.ArticleRepository

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val articleRepository: ArticleRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val guestAccessRepository: GuestAccessRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    /**
     * query is the live text field, while submittedQuery is the search that the shown results
     * belong to.
     */
    private val query = MutableStateFlow("")
    private val submittedQuery = MutableStateFlow("")
    private val limitReached = MutableStateFlow(false)
    private val remoteResults = MutableStateFlow<List<Article>>(emptyList())
    private val initialLoading = MutableStateFlow(false)
    private val loadingMore = MutableStateFlow(false)
    private val hasMore = MutableStateFlow(false)
    private val searchError = MutableStateFlow<String?>(null)
    private val searchMutex = Mutex()
    private var initialSearchJob: Job? = null
    private var paginationJob: Job? = null
    /**
     * Holds the search whose initial job is running, so a repeat submission can be skipped; it is
     * cleared when the guest limit blocks the search or when its page load finishes.
     */
    private var requestedQuery: String? = null
    /**
     * Null before the first page of a search; each loaded page replaces it with the repository's
     * cursor for the following page.
     */
    private var nextCursor: String? = null

    private val searchResults = combine(submittedQuery, remoteResults) { search, results ->
        search to results
    }
    /**
     * The typed combine overloads take at most five flows, so these three are grouped into a
     * Triple to keep the final combine at five inputs.
     */
    private val accessState = combine(guestAccessRepository.usage, authRepository.session, limitReached)
    { usage, session, limitReached ->
        Triple(usage, session, limitReached)
    }
    private val availableTopics = articleRepository.observeAvailableTopics()

    private val resultState = combine(searchResults, initialLoading, loadingMore, hasMore, searchError)
    { results, initial, loadingMore, hasMore, error ->
        SearchResultState(results, initial, loadingMore, hasMore, error)
    }

    /**
     * WhileSubscribed(5_000) keeps the upstream flows active for five seconds after the last
     * collector leaves; an empty SearchUiState is shown until the first combined value.
     */
    val state: StateFlow<SearchUiState> = combine(
        query,
        resultState,
        preferencesRepository.preferences,
        accessState,
        availableTopics,
    ) { query, searchState, preferences, (usage, session, limitReached), topics ->
        val (submittedQuery, results) = searchState.queryAndResults
        SearchUiState(
            query = query,
            submittedQuery = submittedQuery,
            results = results,
            history = preferences.searchHistory,
            remainingSearches = usage.remainingSearches,
            limitReached = limitReached,
            isAuthenticated = session != null,
            selectedLanguageCount = preferences.articleLanguages.size,
            availableTopics = topics,
            initialLoading = searchState.initialLoading,
            loadingMore = searchState.loadingMore,
            hasMore = searchState.hasMore,
            errorMessage = searchState.errorMessage,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SearchUiState())

    fun updateQuery(value: String) {
        query.value = value.take(120)
        // Blank input resets every piece of search state and cancels both jobs, so a late page
        // cannot refill the list.
        if (value.isBlank()) {
            initialSearchJob?.cancel()
            paginationJob?.cancel()
            requestedQuery = null
            submittedQuery.value = ""
            remoteResults.value = emptyList()
            nextCursor = null
            initialLoading.value = false
            loadingMore.value = false
            hasMore.value = false
            searchError.value = null
            limitReached.value = false
        }
    }

    fun submitSearch() = executeSearch(query.value, recordUsage = true)
    /**
     * A retry reuses the submitted search, or the typed text if none was submitted, and does not
     * count against the guest quota.
     */
    fun retrySearch() = executeSearch(submittedQuery.value.ifBlank { query.value }, recordUsage = false)

    fun selectSearch(value: String) {
        updateQuery(value)
        executeSearch(value, recordUsage = true)
    }

    fun loadNextPage() {
        val search = submittedQuery.value
        // Skips when nothing is submitted, no further page exists, or a page is already loading.
        if (search.isBlank() || !hasMore.value || loadingMore.value) return
        if (paginationJob?.isActive == true) return
        paginationJob = viewModelScope.launch { loadSearchPage(search, reset = false) }
    }

    private fun executeSearch(value: String, recordUsage: Boolean) {
        val search = value.trim()
        // For example, "a " trims to "a", which has length 1 and is ignored.
        if (search.length < 2) return

        // A second submit of the same text while its first job runs is ignored, so guest usage is
        // not recorded twice.
        if (requestedQuery == search && initialSearchJob?.isActive == true) return
        requestedQuery = search
        paginationJob?.cancel()
        initialSearchJob?.cancel()

        initialSearchJob = viewModelScope.launch {
            val signedIn = authRepository.session.first() != null
            // Only guests submitting a new search use quota; when recordSearch returns false the
            // limit is flagged and requestedQuery is cleared so a later attempt can run.
            if (!signedIn && recordUsage && !guestAccessRepository.recordSearch()) {
                limitReached.value = true
                requestedQuery = null
                return@launch
            }
            limitReached.value = false
            initialLoading.value = true
            // Set before loading, because loadSearchPage compares against submittedQuery to decide
            // whether its result is still current.
            submittedQuery.value = search
            preferencesRepository.addSearchHistory(search)
            loadSearchPage(search, reset = true)
        }
    }

    fun clearHistory() {
        viewModelScope.launch { preferencesRepository.clearSearchHistory() }
    }

    private suspend fun loadSearchPage(search: String, reset: Boolean) {
        // The mutex makes a pagination load wait until a reset load has finished, so both never
        // change nextCursor or the list at once.
        searchMutex.withLock {
            if (reset) {
                initialLoading.value = true
                nextCursor = null
                remoteResults.value = emptyList()
                hasMore.value = false
                searchError.value = null
            } else {
                loadingMore.value = true
            }
        try {
            val preferences = preferencesRepository.preferences.first()
            // Searches in the selected language with the lowest ordinal, falling back to EN when
            // none is selected.
            val searchLanguage = preferences.articleLanguages.ifEmpty { setOf(Language.EN) }.minBy { it.ordinal }
            
            // An empty set is sent only while topics were never configured; a configured but empty
            // selection sends one sentinel value instead, so the repository can tell the two
            // apart.
            val filterTopics = when {
                !preferences.topicSelectionConfigured -> emptySet()
                preferences.topics.isEmpty() -> setOf("__none__")
                else -> preferences.topics
            }
            
            val filterPublishers = when {
                !preferences.publisherSelectionConfigured -> emptySet()
                preferences.publisherIds.isEmpty() -> setOf("00000000-0000-0000-0000-000000000000") // Nil UUID placeholder when no publisher is selected
                else -> preferences.publisherIds
            }

            val page = articleRepository.searchRemotePage(
                query = search,
                language = searchLanguage,
                cursor = nextCursor,
                topics = filterTopics,
                publisherIds = filterPublishers,
            )
            // The finally block still runs after this early return.
            if (submittedQuery.value != search) return

            // Merges pages, keeping the first copy of each id, then orders newest first; existing
            // [a at 10:00] plus page [a, b at 11:00] becomes [b, a].
            remoteResults.value = (remoteResults.value + page.articles)
                .distinctBy { it.id }
                .sortedByDescending { it.publishedAt }
            nextCursor = page.nextCursor
            // More pages are offered only when the page says so and also supplies a cursor.
            hasMore.value = page.hasMore && page.nextCursor != null
            searchError.value = null
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            // A failed first page empties the list, while a failed later page keeps the results
            // already loaded.
            if (submittedQuery.value == search) {
                searchError.value = exception.message ?: "Search failed"
                if (reset) remoteResults.value = emptyList()
            }
        } finally {
            // requestedQuery is cleared whenever this search was the pending one, so the same text
            // can be submitted again.
            if (submittedQuery.value == search) {
                if (reset) initialLoading.value = false else loadingMore.value = false
            }
            if (requestedQuery == search) requestedQuery = null
        }
        }
    }
}
