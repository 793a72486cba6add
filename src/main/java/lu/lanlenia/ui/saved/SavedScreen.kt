/*
 * Shows the saved tab: a header, then either a sign-in prompt for guests or a search field and
 * results from SavedViewModel's single state flow. The showAuth flag belongs to the caller and is
 * only set to true here, so whatever reacts to it lives outside this screen. Results are chosen in
 * order: nothing saved at all, nothing matching the query, or a lazy list of ArticleCards that
 * open the article route or unsave.
 */
package lu.lanlenia.ui.saved

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import lu.lanlenia.R
import lu.lanlenia.ui.SavedViewModel
import lu.lanlenia.ui.components.ArticleCard
import lu.lanlenia.ui.feed.ArticleIdSelector

/**
 * The signed-in user's saved articles, filtered by a query; guests are asked to sign in.
 */
@Composable
fun SavedScreen(
    contentPadding: PaddingValues,
    navController: NavController,
    showAuth: MutableState<Boolean>,
    viewModel: SavedViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(
        Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.saved), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp))
        // return@Column ends the column's content lambda early, so guests never get the search
        // field or the list.
        if (!state.isAuthenticated) {
            Text(stringResource(R.string.saved_requires_sign_in))
            Button(onClick = { showAuth.value = true }) { Text(stringResource(R.string.sign_in)) }
            return@Column
        }
        // The field shows state.query and sends every keystroke to updateQuery, so its text
        // follows what the view model emits.
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::updateQuery,
            modifier = Modifier.fillMaxWidth().testTag("saved-search"),
            placeholder = { Text(stringResource(R.string.search_saved)) },
            singleLine = true,
        )
        // hasSavedArticles is tested before articles.isEmpty(), so a user with saved articles and
        // a query that matches none sees the no-results text, not the empty-collection message.
        when {
            !state.hasSavedArticles -> {
                Text(stringResource(R.string.no_saved), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.no_saved_body))
            }
            state.articles.isEmpty() -> Text(stringResource(R.string.no_saved_search_results))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(bottom = 16.dp),
            ) {
                // Keying by ArticleIdSelector ties each item's state to the article rather than
                // its position while the filtered list changes.
                items(state.articles, key = ArticleIdSelector) { article ->
                    ArticleCard(
                        article = article,
                        onClick = { navController.navigate("article/${article.id}") },
                        onUnsave = { viewModel.unsave(article) },
                        showLanguageBadge = state.selectedLanguageCount > 1,
                    )
                }
            }
        }
    }
}
