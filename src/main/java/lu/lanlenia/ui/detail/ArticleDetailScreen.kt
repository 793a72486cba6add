/*
 * Renders one article's detail page from DetailViewModel's flows and turns its actions into
 * dialogs. The when picks a single body: the limit message when access is denied, an unavailable
 * message with retry when there is no article and loading has ended, a skeleton while loading, and
 * otherwise the full article. ArticleActionCollector sets restrictedFeature and shareLimitReached,
 * which show dialogs drawn after the column, while showComments opens CommentsSheet.
 */
package lu.lanlenia.ui.detail

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import lu.lanlenia.R
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.ui.DetailUiState
import lu.lanlenia.ui.DetailViewModel
import lu.lanlenia.ui.RestrictedFeature
import lu.lanlenia.ui.comments.CommentsSheet
import lu.lanlenia.ui.components.ArticleDetailSkeleton
import lu.lanlenia.ui.components.ArticleImageSurface
import lu.lanlenia.ui.components.CompactLanguageBadge
import lu.lanlenia.ui.components.MetadataBadge
import lu.lanlenia.ui.components.RelativeArticleTime
import lu.lanlenia.ui.components.applySourceImagePolicy
import lu.lanlenia.ui.components.articleImageCandidates
import lu.lanlenia.ui.components.openPublisherArticle
import lu.lanlenia.ui.components.optimizedImageRequest
import lu.lanlenia.ui.components.shouldBlurArticleImage
import lu.lanlenia.ui.components.topicLabel
import lu.lanlenia.ui.feed.ArticleActionCollector

/**
 * Route "article/{articleId}": the cached copy at once, then the backend's; guests past the daily
 * article limit get the limit text instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ArticleDetailScreen(
    navController: NavController,
    showAuth: MutableState<Boolean>,
    viewModel: DetailViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val article by viewModel.article.collectAsStateWithLifecycle()
    val detailState by viewModel.detailState.collectAsStateWithLifecycle()
    val accessAllowed by viewModel.accessAllowed.collectAsStateWithLifecycle()
    val session by viewModel.authSession.collectAsStateWithLifecycle()
    val showLanguageBadge by viewModel.showLanguageBadge.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // These flags use remember, not rememberSaveable, so an open dialog or comment sheet is lost
    // when the activity is recreated.
    val restrictedFeature = remember { mutableStateOf<RestrictedFeature?>(null) }
    val shareLimitReached = remember { mutableStateOf(false) }
    var showComments by remember { mutableStateOf(false) }
    // Keyed on the view model, so collection starts once, restarts only for a different view-model
    // instance, and is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.actions.collect(ArticleActionCollector(context, restrictedFeature, shareLimitReached))
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.close))
        }
        // Copied to locals because delegated properties can't be smart-cast, and the branches
        // below need item as non-null and state as PartialContent.
        val item = article
        val state = detailState
        when {
            // Compared with false because the value is nullable: null falls through to the later
            // branches, so only an explicit false shows the limit.
            accessAllowed == false -> {
                Text(stringResource(R.string.daily_limit_reached), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.guest_article_limit_body))
                Button(onClick = { showAuth.value = true }) { Text(stringResource(R.string.sign_in)) }
            }
            // Must come before the skeleton branch, or a finished load with no article would show
            // the skeleton for good.
            item == null && state !is DetailUiState.Loading -> {
                Text(stringResource(R.string.article_details_unavailable), fontWeight = FontWeight.Bold)
                Button(onClick = viewModel::retryDetails) { Text(stringResource(R.string.retry)) }
            }
            item == null -> ArticleDetailSkeleton()
            else -> {
                DetailImage(item)
                Text(item.publisher.name, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                Text(item.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (showLanguageBadge) CompactLanguageBadge(item)
                    RelativeArticleTime(item.publishedAt, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Partial content still shows the article, with the error line, its reason and a
                // retry placed above the summary.
                if (state is DetailUiState.PartialContent) {
                    Text(stringResource(R.string.article_details_partial), color = MaterialTheme.colorScheme.error)
                    Text(state.reason, style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = viewModel::retryDetails) { Text(stringResource(R.string.retry)) }
                }
                Text(item.summary, style = MaterialTheme.typography.bodyLarge)
                // A topic badge opens Discover searching that topic.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The raw topic goes into the route, encoded by Uri.encode so spaces or
                    // slashes can't break the query argument, while the badge shows topicLabel's
                    // text.
                    item.topics.forEach { topic ->
                        MetadataBadge(topicLabel(topic), onClick = { navController.navigate("discover?query=${Uri.encode(topic)}") })
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip for each Language entry; the chip that equals displayedLanguage is
                    // shown as selected, and a tap asks the view model to switch.
                    Language.entries.forEach { language ->
                        FilterChip(
                            selected = item.displayedLanguage == language,
                            onClick = { viewModel.selectLanguage(language) },
                            label = { Text(language.nativeName) },
                        )
                    }
                }
                // Appears only when the displayed language differs from the original, and it is
                // labelled with the original's native name.
                if (item.originalLanguage != item.displayedLanguage) {
                    TextButton(onClick = viewModel::showOriginal) { Text(item.originalLanguage.nativeName) }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The label follows isSaved on the current article, so it flips when the view
                    // model emits the updated item.
                    OutlinedButton(onClick = viewModel::toggleSaved) { Text(stringResource(if (item.isSaved) R.string.saved else R.string.save)) }
                    OutlinedButton(onClick = viewModel::requestShare) { Text(stringResource(R.string.share)) }
                    OutlinedButton(onClick = { showComments = true }) { Text(stringResource(R.string.comment)) }
                }
                // The click is recorded before the publisher's page is opened.
                Button(
                    onClick = {
                        viewModel.recordSourceClick()
                        openPublisherArticle(context, item)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.read_full_article)) }
            }
        }
    }
    // Drawn after the column whatever branch the when chose; it needs a loaded article, so the
    // sheet closes from view if the article becomes null.
    val commentsArticle = article
    if (showComments && commentsArticle != null) {
        // Positional arguments: the article, the session, a callback that opens sign-in, and one
        // that hides the sheet.
        CommentsSheet(commentsArticle, session, { showAuth.value = true }, { showComments = false })
    }
    // Every RestrictedFeature value opens this same dialog with the guest-save text.
    restrictedFeature.value?.let {
        // The sign-in button first clears the restriction and then raises showAuth, so the dialog
        // closes as the sign-in screen opens.
        AlertDialog(
            onDismissRequest = { restrictedFeature.value = null },
            title = { Text(stringResource(R.string.sign_in_required)) },
            text = { Text(stringResource(R.string.guest_cannot_save)) },
            confirmButton = {
                TextButton(onClick = {
                    restrictedFeature.value = null
                    showAuth.value = true
                }) { Text(stringResource(R.string.sign_in)) }
            },
            dismissButton = { TextButton(onClick = { restrictedFeature.value = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
    // Closing this dialog only resets the flag; unlike the restricted-feature dialog it offers no
    // sign-in.
    if (shareLimitReached.value) {
        AlertDialog(
            onDismissRequest = { shareLimitReached.value = false },
            title = { Text(stringResource(R.string.daily_limit_reached)) },
            text = { Text(stringResource(R.string.guest_share_limit_body)) },
            confirmButton = { TextButton(onClick = { shareLimitReached.value = false }) { Text(stringResource(R.string.close)) } },
        )
    }
}

/**
 * Shows the first candidate image URL, or the bundled placeholder drawable when there are no
 * candidates.
 */
@Composable
private fun DetailImage(article: Article) {
    val imageUrl = articleImageCandidates(article).firstOrNull()
    val modifier = Modifier.fillMaxWidth().height(220.dp)
    if (imageUrl == null) {
        Image(painterResource(R.drawable.article_placeholder), stringResource(R.string.fallback_image), modifier, contentScale = ContentScale.Crop)
    } else {
        // shouldBlurArticleImage gets the DETAILS surface and the article's blurImage flag and
        // decides whether the modifier blurs the image.
        AsyncImage(
            model = optimizedImageRequest(imageUrl, 1080, 720),
            contentDescription = stringResource(R.string.image_description, article.title),
            modifier = modifier.applySourceImagePolicy(shouldBlurArticleImage(ArticleImageSurface.DETAILS, article.blurImage, true)),
            contentScale = ContentScale.Crop,
        )
    }
}
