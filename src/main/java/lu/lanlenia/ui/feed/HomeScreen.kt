/*
 * Shows the article feed as a full-screen vertical pager driven by FeedViewModel state, and sends
 * user actions back to the view model. HomeScreen collects the feed state, guest usage and auth
 * session flows. It starts collectors for one-off action and refresh events, and polls for new
 * articles every minute while it is composed. For guests, guestAccessibleArticles trims the list,
 * and an extra limit page is added after the last accessible article when anything was cut.
 * Settling on a page records the view, remembers the position, prefetches upcoming images and may
 * load the next page. The restricted-feature and share-limit dialogs read state objects that are
 * also handed to the action collector.
 */
package lu.lanlenia.ui.feed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.imageLoader
import coil.request.ImageRequest
import coil.size.Precision
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import lu.lanlenia.R
import lu.lanlenia.data.access.GuestAccessPolicy
import lu.lanlenia.domain.model.Article
import lu.lanlenia.ui.FeedLoadState
import lu.lanlenia.ui.FeedUiState
import lu.lanlenia.ui.FeedViewModel
import lu.lanlenia.ui.RestrictedFeature
import lu.lanlenia.ui.comments.CommentsSheet
import lu.lanlenia.ui.components.ArticleFeedSkeleton
import lu.lanlenia.ui.components.ArticlePost
import lu.lanlenia.ui.components.openPublisherArticle
import kotlin.math.roundToInt

/**
 * The refreshSignal effect is keyed on the value, so each new value above zero asks for a full
 * refresh, including a value already above zero on first composition; the default 0 never does.
 */
@Composable
fun HomeScreen(
    contentPadding: PaddingValues,
    onArticleSelected: (Article) -> Unit,
    onSearch: () -> Unit,
    onSignIn: () -> Unit,
    refreshSignal: Int = 0,
    viewModel: FeedViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val guestUsage by viewModel.guestUsage.collectAsStateWithLifecycle()
    val authSession by viewModel.authSession.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var commentsArticle by remember { mutableStateOf<Article?>(null) }
    // The raw MutableState is kept alongside the delegate because the same object is given to
    // ArticleActionCollector, while the dialog code below reads and clears it through the
    // delegate.
    val restrictedFeatureState = remember { mutableStateOf<RestrictedFeature?>(null) }
    var restrictedFeature by restrictedFeatureState
    val shareLimitReachedState = remember { mutableStateOf(false) }
    var shareLimitReached by shareLimitReachedState
    // A counter handed to RefreshResultCollector; each change to a value above zero re-runs the
    // effect that jumps the pager back to page 0.
    val scrollAfterRefreshSignal = remember { mutableIntStateOf(0) }
    LaunchedEffect(refreshSignal) { if (refreshSignal > 0) viewModel.requestFullRefresh() }
    // Keyed on the view model, so recomposition does not restart the collector; it restarts only
    // if a different view model instance is supplied.
    LaunchedEffect(viewModel) {
        viewModel.actions.collect(ArticleActionCollector(context, restrictedFeatureState, shareLimitReachedState))
    }
    LaunchedEffect(viewModel) {
        viewModel.refreshResults.collect(RefreshResultCollector(context, scrollAfterRefreshSignal))
    }
    // The first check runs as soon as the screen is composed, then one every 60 seconds; the loop
    // stops when the effect is cancelled on leaving composition.
    LaunchedEffect(viewModel) {
        while (isActive) {
            viewModel.checkForNewArticles()
            delay(60_000)
        }
    }
    Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.TopStart) {
        when (val feedState = state) {
            FeedUiState.Loading -> ArticleFeedSkeleton()
            is FeedUiState.Error -> Text(stringResource(R.string.feed_error), Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.error)
            is FeedUiState.Ready -> {
                // A skeleton replaces the feed during a full refresh even when articles are
                // already loaded, so the old list is hidden until the new one arrives.
                if (feedState.loadState == FeedLoadState.InitialLoading || feedState.loadState == FeedLoadState.FullRefreshing) {
                    ArticleFeedSkeleton()
                } else if (feedState.articles.isEmpty()) {
                    if (feedState.loadState == FeedLoadState.InitialLoading) {
                        ArticleFeedSkeleton()
                    } else {
                        Text(
                            stringResource(R.string.no_results),
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    // Keyed on all three inputs, so the guest filter is recomputed only when
                    // articles, guest usage or the session change; signed-in users get the full
                    // list back unchanged.
                    val guestArticles = remember(feedState.articles, guestUsage, authSession) {
                        guestAccessibleArticles(feedState.articles, guestUsage.viewedArticleIds, authSession != null)
                    }
                    // Adds one extra page only for guests who lost at least one article to
                    // filtering. Example: 40 articles trimmed to 30 gives 31 pages, and page index
                    // 30 is the limit page.
                    val showGuestLimit = authSession == null && guestArticles.size < feedState.articles.size
                    val pagerState = rememberPagerState(pageCount = { guestArticles.size + if (showGuestLimit) 1 else 0 })
                    // Starts true when there is no saved article to return to. Otherwise it stays
                    // false until that article shows up in the guest list, so a resume id that
                    // never appears keeps it false.
                    var restored by remember { mutableStateOf(feedState.resumeArticleId == null) }
                    val skipPrefetchUntilSettled = remember { mutableStateOf(false) }
                    // Also keyed on the guest list so the jump can happen once a later page load
                    // brings the saved article into the list.
                    LaunchedEffect(feedState.resumeArticleId, guestArticles, restored) {
                        if (!restored) {
                            val index = guestArticles.indexOfFirst { it.id == feedState.resumeArticleId }
                            if (index >= 0) {
                                pagerState.scrollToPage(index)
                                restored = true
                            }
                        }
                    }
                    // The flag is raised only while scrollToPage runs, and the settle effect below
                    // checks it before calling loadNextPage.
                    LaunchedEffect(scrollAfterRefreshSignal.intValue) {
                        if (scrollAfterRefreshSignal.intValue > 0) {
                            skipPrefetchUntilSettled.value = true
                            pagerState.scrollToPage(0)
                            skipPrefetchUntilSettled.value = false
                        }
                    }
                    // Also keyed on the guest list, so recording a view re-runs this whenever the
                    // accessible list changes. That list changes because guest usage is
                    // recomputed. Until the remembered article is restored, page 0 is only where
                    // the pager starts, so it is neither recorded nor remembered.
                    LaunchedEffect(pagerState.settledPage, guestArticles, restored) {
                        // On the limit page, settledPage is past the end of guestArticles, so
                        // getOrNull yields null and nothing is recorded.
                        guestArticles.getOrNull(pagerState.settledPage)?.takeIf { restored || pagerState.settledPage > 0 }?.let { article ->
                            viewModel.recordArticleView(article)
                            viewModel.rememberPosition(article.id)
                        }
                        // Prefetches images for the next two articles and skips those without a
                        // URL. Example: settled on page 4, pages 5 and 6 are requested.
                        guestArticles.drop(pagerState.settledPage + 1).take(2).mapNotNull { it.imageUrl }.forEach { url ->
                            context.imageLoader.enqueue(
                                ImageRequest.Builder(context)
                                    .data(url)
                                    .size(1080, 1920)
                                    .precision(Precision.INEXACT)
                                    .build(),
                            )
                        }
                        // Asks for more once the settled page is within the last ten items.
                        // Example: 50 accessible articles have lastIndex 49, so this fires from
                        // page 40 on.
                        if (!skipPrefetchUntilSettled.value && guestArticles.isNotEmpty() && pagerState.settledPage >= guestArticles.lastIndex - 9) {
                            viewModel.loadNextPage()
                        }
                    }
                    // Pages are keyed by article id so they keep their identity when the list
                    // grows; the limit page gets a fixed key, and one page on each side is
                    // composed beyond the viewport.
                    VerticalPager(pagerState, beyondViewportPageCount = 1, key = { guestArticles.getOrNull(it)?.id ?: "guest-limit" }, modifier = Modifier.fillMaxSize()) { index ->
                        val article = guestArticles.getOrNull(index)
                        // Any index past the guest list can only be the extra limit page, and the
                        // return keeps ArticlePost from being composed for it.
                        if (article == null) {
                            GuestArticleLimitPage(onSignIn = onSignIn)
                            return@VerticalPager
                        }
                        ArticlePost(
                            article = article,
                            onOpen = { onArticleSelected(article) },
                            onLike = { viewModel.setLiked(article) },
                            onSave = { viewModel.setSaved(article) },
                            onShare = { viewModel.requestShare(article) },
                            onComments = { commentsArticle = article },
                            onReadFull = {
                                viewModel.recordSourceClick(article)
                                openPublisherArticle(context, article)
                            },
                            showLanguageBadge = feedState.selectedLanguageCount > 1,
                            imagePanEnabled = feedState.imagePanEnabled,
                        )
                    }
                    // Tapping the chip starts a full refresh, which shows the skeleton (see the
                    // check above); dismissing leaves the list as it is.
                    if (feedState.newArticleCount > 0) {
                        NewArticlesChip(
                            count = feedState.newArticleCount,
                            onClick = { viewModel.requestFullRefresh() },
                            onDismiss = { viewModel.dismissNewArticles() },
                            modifier = Modifier.align(Alignment.TopCenter).zIndex(10f).padding(top = 14.dp),
                        )
                    }
                }
            }
        }
        // Declared after the feed inside the Box so it draws above the pager, and it is shown in
        // every feed state.
        IconButton(onClick = onSearch, modifier = Modifier.align(Alignment.TopEnd).padding(10.dp)) {
            Icon(Icons.Default.Search, stringResource(R.string.search))
        }
    }
    // The sheet stays open while an article is set, and its close callback clears it.
    commentsArticle?.let { article -> CommentsSheet(article, authSession, { onSignIn() }, { commentsArticle = null }) }
    // The message depends on the restricted feature. Both buttons clear the state so the dialog
    // closes, and sign-in clears it before navigating.
    restrictedFeature?.let { feature ->
        val body = stringResource(
            when (feature) {
                RestrictedFeature.LIKE -> R.string.guest_cannot_like
                RestrictedFeature.SAVE -> R.string.guest_cannot_save
                RestrictedFeature.COMMENT -> R.string.guest_cannot_comment
            },
        )
        SignInRequiredDialog(
            body = body,
            onSignIn = {
                restrictedFeature = null
                onSignIn()
            },
            onDismiss = { restrictedFeature = null },
        )
    }
    // Shown while the share-limit flag is set; either button resets it.
    if (shareLimitReached) {
        SignInRequiredDialog(
            title = stringResource(R.string.daily_limit_reached),
            body = stringResource(R.string.guest_share_limit_body),
            onSignIn = {
                shareLimitReached = false
                onSignIn()
            },
            onDismiss = { shareLimitReached = false },
        )
    }
}

/**
 * Keeps the original order and returns the list unchanged for signed-in users. For guests, every
 * already viewed article stays, plus the first unviewed ones up to the remaining allowance.
 * Example: if the limit minus viewed ids is 2, only the first two unviewed articles in list order
 * are added. Once viewed ids reach the limit, the allowance is 0 and only viewed articles remain.
 */
private fun guestAccessibleArticles(
    articles: List<Article>,
    viewedIds: Set<String>,
    authenticated: Boolean,
): List<Article> {
    if (authenticated) return articles
    // Guests may open at most 30 distinct articles; already viewed ones stay accessible.
    val remaining = (GuestAccessPolicy.ARTICLE_LIMIT - viewedIds.size).coerceAtLeast(0)
    val allowedNewIds = articles.asSequence()
        .filterNot { it.id in viewedIds }
        .take(remaining)
        .map { it.id }
        .toSet()
    return articles.filter { it.id in viewedIds || it.id in allowedNewIds }
}

/**
 * Fills a whole pager page with a centered limit message and a button that starts sign-in.
 */
@Composable
private fun GuestArticleLimitPage(onSignIn: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = stringResource(R.string.daily_limit_reached),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = stringResource(R.string.guest_article_limit_body),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(vertical = 12.dp),
        )
        Button(onClick = onSignIn) { Text(stringResource(R.string.continue_sign_in)) }
    }
}

/**
 * A pill that drops in with a bouncy spring and can be flicked upward to dismiss; a release short
 * of the threshold snaps it back. The drag offset and the gesture handler are both keyed on count,
 * so a new count resets any partial drag. The entrance animation runs only when the chip first
 * enters composition.
 */
@Composable
private fun NewArticlesChip(
    count: Int,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var dragOffsetY by remember(count) { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    val dismissThreshold = with(density) { 48.dp.toPx() }
    val dropDistance = with(density) { 56.dp.toPx() }
    // The start position is taken at first composition; later density changes do not move it.
    val entranceOffsetY = remember { Animatable(-dropDistance) }
    val pillShape = RoundedCornerShape(50)
    LaunchedEffect(Unit) {
        entranceOffsetY.animateTo(0f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow))
    }
    AssistChip(
        onClick = onClick,
        label = { Text(pluralStringResource(R.plurals.new_articles_available, count, count)) },
        modifier = modifier
            .offset { IntOffset(0, (entranceOffsetY.value + dragOffsetY).roundToInt()) }
            .shadow(9.dp, pillShape)
            .pointerInput(count) {
                // Dismisses only if the chip was pulled up by at least the 48 dp threshold when
                // the finger lifts; a cancelled gesture always snaps back.
                detectVerticalDragGestures(
                    onDragEnd = { if (-dragOffsetY >= dismissThreshold) onDismiss() else dragOffsetY = 0f },
                    onDragCancel = { dragOffsetY = 0f },
                ) { change, dragAmount ->
                    if (dragAmount < 0 || dragOffsetY < 0) {
                        change.consume()
                        dragOffsetY = (dragOffsetY + dragAmount).coerceAtMost(0f)
                    }
                }
            },
        shape = pillShape,
        colors = AssistChipDefaults.assistChipColors(
            containerColor = Color(0xFF006C4A),
            labelColor = Color(0xFFD8F3E5),
        ),
    )
}

/**
 * Tapping outside the dialog and pressing cancel both call onDismiss; the title falls back to the
 * generic sign-in-required text.
 */
@Composable
private fun SignInRequiredDialog(
    body: String,
    onSignIn: () -> Unit,
    onDismiss: () -> Unit,
    title: String = stringResource(R.string.sign_in_required),
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = { TextButton(onClick = onSignIn) { Text(stringResource(R.string.continue_sign_in)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
