/*
 * Draws the search page from SearchViewModel's state and sends text, submit, history and paging
 * events back to it. A one-time LaunchedEffect searches a query passed in the route. The when then
 * picks one body in priority order: guest limit, recent history when nothing is submitted,
 * first-page skeleton, error with retry, no results, or the paged result list. Paging runs off a
 * derived nearEnd flag that asks for the next page while more results exist.
 */
package lu.lanlenia.ui.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import lu.lanlenia.R
import lu.lanlenia.ui.SearchViewModel
import lu.lanlenia.ui.components.ArticleCard
import lu.lanlenia.ui.components.SearchResultPaginationSkeleton
import lu.lanlenia.ui.components.SearchResultsSkeleton
import lu.lanlenia.ui.feed.ArticleIdSelector

/**
 * Search over the backend in the first chosen article language. A query argument in the route
 * (a topic badge of the detail screen) is searched once when the screen first opens.
 */
@Composable
fun DiscoverScreen(
    contentPadding: PaddingValues,
    navController: NavController,
    showAuth: MutableState<Boolean>,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Empty when there is no back-stack entry yet or the route carries no query argument.
    val routeQuery = navController.currentBackStackEntry?.arguments?.getString("query").orEmpty()
    // rememberSaveable keeps the flag across configuration changes, so the route query is not
    // searched again after a rotation.
    var routeQueryHandled by rememberSaveable { mutableStateOf(false) }
    // The flag is set after the first run whatever the query, so if routeQuery later changes the
    // effect reruns but searches nothing.
    LaunchedEffect(routeQuery) {
        if (!routeQueryHandled && routeQuery.isNotBlank()) viewModel.selectSearch(routeQuery)
        routeQueryHandled = true
    }
    Column(
        Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.search_news), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::updateQuery,
            modifier = Modifier.fillMaxWidth().testTag("search-input"),
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { viewModel.submitSearch() }),
            trailingIcon = {
                IconButton(onClick = viewModel::submitSearch) { Icon(Icons.Default.Search, stringResource(R.string.search)) }
            },
        )
        if (!state.isAuthenticated) {
            Text(
                stringResource(R.string.guest_searches_remaining, state.remainingSearches),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        when {
            // limitReached takes priority over every other branch, even a submitted query that has
            // results.
            state.limitReached -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.daily_limit_reached), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.guest_search_limit_body))
                Button(onClick = { showAuth.value = true }) { Text(stringResource(R.string.sign_in)) }
            }
            // A blank submittedQuery shows recent searches, which draw nothing when the history is
            // empty.
            state.submittedQuery.isBlank() -> RecentSearches(state.history, viewModel::selectSearch, viewModel::clearHistory)
            // initialLoading is checked before errorMessage, so an old error stays hidden while a
            // new first page loads.
            state.initialLoading -> SearchResultsSkeleton()
            state.errorMessage != null -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.search_failed), fontWeight = FontWeight.Bold)
                Text(state.errorMessage.orEmpty(), color = MaterialTheme.colorScheme.error)
                Button(onClick = viewModel::retrySearch) { Text(stringResource(R.string.retry)) }
            }
            state.results.isEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.no_results), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.no_results_body))
            }
            else -> {
                val listState = rememberLazyListState()
                // Asks for the next page once the last three results come into view.
                val nearEnd by remember(state.results) {
                    // Keyed on results, so the derived state is rebuilt with the new size after
                    // each page. Example: 20 results with last visible index 17 gives 17 >= 17,
                    // which is true. With nothing laid out the index defaults to 0, so three or
                    // fewer results count as near the end at once.
                    derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= state.results.size - 3 }
                }
                // Runs again whenever nearEnd or hasMore changes, and calls loadNextPage only when
                // both are true.
                LaunchedEffect(nearEnd, state.hasMore) { if (nearEnd && state.hasMore) viewModel.loadNextPage() }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().testTag("search-results"),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(bottom = 16.dp),
                ) {
                    // Keys from ArticleIdSelector keep item state tied to the same article as
                    // pages are appended, and LazyColumn throws on duplicate keys. Language badges
                    // appear only when more than one language is selected.
                    items(state.results, key = ArticleIdSelector) { article ->
                        ArticleCard(
                            article = article,
                            onClick = { navController.navigate("article/${article.id}") },
                            showLanguageBadge = state.selectedLanguageCount > 1,
                        )
                    }
                    // While loadingMore is set, the pagination skeleton is one extra item after
                    // the results.
                    if (state.loadingMore) item { SearchResultPaginationSkeleton() }
                }
            }
        }
    }
}

@Composable
private fun RecentSearches(history: List<String>, onSelect: (String) -> Unit, onClear: () -> Unit) {
    // An empty history draws nothing, not even the heading or the clear button.
    if (history.isEmpty()) return
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.recent_searches), fontWeight = FontWeight.Bold)
        TextButton(onClick = onClear) { Text(stringResource(R.string.clear_history)) }
    }
    // Each entry is clickable across the full width and passes its text to onSelect, which the
    // screen wires to selectSearch.
    history.forEach { search ->
        Text(search, Modifier.fillMaxWidth().clickable { onSelect(search) }.padding(vertical = 8.dp))
    }
}
