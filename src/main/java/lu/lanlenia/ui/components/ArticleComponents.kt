/*
 * Renders a full-screen feed card for one Article in Jetpack Compose, along with small shared
 * widgets and two Intent helpers. ArticlePost stacks several layers: a topic-coloured background,
 * an image that falls back through candidate URLs when a load fails, a darkening gradient, status
 * pills, text details, a read button and an action rail. Every user action goes up through
 * callbacks. PanningArticleImage learns the loaded image's aspect ratio and, when the image is
 * wider than the viewport, slides it side to side. ExpandableDescription and RelativeArticleTime
 * measure or tick on their own, and shareArticle and openPublisherArticle start activities from a
 * Context.
 */
package lu.lanlenia.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.delay
import lu.lanlenia.R
import lu.lanlenia.domain.model.Article

@Composable
fun ArticlePost(
    article: Article,
    onOpen: () -> Unit,
    onLike: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit,
    onComments: () -> Unit,
    onReadFull: () -> Unit,
    showLanguageBadge: Boolean,
    imagePanEnabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Box draws its children in order, so each later child sits on top: image, then gradient, then
    // text and controls. clipToBounds keeps a panned image inside the card. The topic brush shows
    // wherever the image does not cover, such as while it loads.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clipToBounds()
            .background(topicBrush(article.topics.firstOrNull()))
            .clickable(onClick = onOpen)
    ) {
        // The candidate list is rebuilt only when the article object changes.
        val imageCandidates = remember(article) { articleImageCandidates(article) }
        // The index resets to 0 when the id or the candidate list changes. Each load error adds
        // one, so the next URL is tried. With two candidates that both fail, the index reaches 2,
        // getOrNull returns null, and the bundled placeholder is drawn.
        var imageCandidateIndex by remember(article.id, imageCandidates) { mutableStateOf(0) }
        val imageUrl = imageCandidates.getOrNull(imageCandidateIndex)
        if (imageUrl != null) {
            PanningArticleImage(
                article = article,
                imageUrl = imageUrl,
                panEnabled = imagePanEnabled,
                onError = { imageCandidateIndex += 1 }
            )
        } else {
            Image(
                painter = painterResource(R.drawable.article_placeholder),
                contentDescription = stringResource(R.string.fallback_image),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The scrim is slightly dark at the top behind the pills, clear in the middle, and 0.94
        // black at the bottom. This keeps white text readable over any image.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.20f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.40f),
                            Color.Black.copy(alpha = 0.94f)
                        )
                    )
                )
        )
        // The outer check avoids placing an empty padded Row when neither pill applies.
        if (article.id.startsWith("demo-") || article.isEmergency) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(18.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                if (article.id.startsWith("demo-")) {
                    InfoPill(stringResource(R.string.demo_content))
                }
                if (article.isEmergency) {
                    InfoPill(stringResource(R.string.emergency), Color(0xFFD64545))
                }
            }
        }
        // A bottom padding of 126dp leaves room for the read button, which sits 24dp from the
        // bottom and is at least 50dp tall. An end padding of 92dp keeps the text clear of the
        // action rail on the right.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, end = 92.dp, bottom = 126.dp)
                .testTag("home-article-details"),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    article.publisher.name,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // When normalizedAuthor returns null, the author line is left out entirely.
                normalizedAuthor(article.author)?.let { author ->
                    Text(
                        stringResource(
                            R.string.article_by_author,
                            author
                        ),
                        color = Color.White.copy(alpha = 0.82f),
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Text(
                article.title,
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                maxLines = 4,
                fontWeight = FontWeight.ExtraBold,
                overflow = TextOverflow.Ellipsis
            )
            ExpandableDescription(summary = article.summary)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                if (showLanguageBadge) {
                    CompactLanguageBadge(
                        article = article,
                        darkBackground = true
                    )
                }
                RelativeArticleTime(
                    publishedAt = article.publishedAt,
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.72f)
                )
            }
        }
        // The button uses the same 20dp and 92dp side padding as the details column, so their
        // edges line up.
        Button(
            onClick = onReadFull,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color(0xFF10211B)
            ),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, end = 92.dp, bottom = 24.dp)
                .fillMaxWidth()
                .heightIn(min = 50.dp)
                .testTag("publisher-website-button")
        ) {
            Text(
                stringResource(R.string.read_full_article),
                fontWeight = FontWeight.Bold
            )
        }
        // The rail is pinned bottom-right, inside the 92dp band that the text and button leave
        // free.
        ActionRail(
            article = article,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 12.dp, bottom = 32.dp),
            onLike = onLike,
            onSave = onSave,
            onComments = onComments,
            onShare = onShare
        )
    }
}

@Composable
private fun PanningArticleImage(
    article: Article,
    imageUrl: String,
    panEnabled: Boolean,
    onError: () -> Unit
) {
    // The ratio starts at 0 for each URL, so no panning happens until a load reports a real size.
    // Keying on imageUrl stops a fallback candidate from inheriting the ratio of an image that
    // failed.
    var sourceAspectRatio by remember(imageUrl) { mutableFloatStateOf(0f) }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Dividing Dp by Dp gives a plain Float. The guard avoids dividing by zero when the height
        // constraint is zero.
        val viewportAspectRatio =
            if (maxHeight > 0.dp) maxWidth / maxHeight else 1f
        // The tolerance skips images that are barely wider than the screen. For a 1080x1920
        // viewport the ratio is 0.5625, so a 16:9 image (1.78) pans, but a 0.58 image does not,
        // because 0.58 is not above 0.5825.
        val shouldPan = panEnabled &&
            sourceAspectRatio > viewportAspectRatio + PAN_ASPECT_TOLERANCE
        // With ContentScale.Crop the image fills the height, and the horizontal bias picks which
        // part of the overflow is shown: -1 is the left edge, 1 the right. The transition exists
        // only in this branch, so its state is dropped whenever shouldPan turns false.
        val biasX = if (shouldPan) {
            val transition = rememberInfiniteTransition("wide-image-${article.id}")
            transition.animateFloat(
                initialValue = -1f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        // The keyframes hold at -1 for 1500ms and move linearly to 1 by 22500ms.
                        // They then hold at 1 until 24000ms. RepeatMode.Reverse plays the next
                        // cycle backwards, so the image drifts right and then left, pausing at
                        // each edge.
                        durationMillis = PAN_DURATION_MILLIS
                        -1f at 0
                        -1f at PAN_EDGE_PAUSE_MILLIS using LinearEasing
                        1f at PAN_DURATION_MILLIS - PAN_EDGE_PAUSE_MILLIS using LinearEasing
                        1f at PAN_DURATION_MILLIS
                    },
                    repeatMode = RepeatMode.Reverse
                ),
                label = "horizontal-bias"
            ).value
        } else {
            0f
        }

        // The image is requested at 1080x1920. onSuccess feeds the measured ratio back into the
        // pan decision, and onError hands control to the caller, which advances to the next
        // candidate.
        AsyncImage(
            model = optimizedImageRequest(imageUrl, width = 1080, height = 1920),
            contentDescription = stringResource(
                R.string.image_description,
                article.title
            ),
            modifier = Modifier
                .fillMaxSize()
                .applySourceImagePolicy(
                    shouldBlurArticleImage(
                        ArticleImageSurface.HOME,
                        article.blurImage,
                        imageUrl.isNotBlank()
                    )
                ),
            contentScale = ContentScale.Crop,
            alignment = BiasAlignment(horizontalBias = biasX, verticalBias = 0f),
            onSuccess = { success ->
                val size = success.painter.intrinsicSize
                if (size.width.isFinite() &&
                    size.height.isFinite() &&
                    size.width > 0f &&
                    size.height > 0f
                ) {
                    // Only finite, positive intrinsic sizes are used. Otherwise the ratio stays 0
                    // and the image stays centred.
                    sourceAspectRatio = size.width / size.height
                }
            },
            onError = { onError() }
        )
    }
}

@Composable
private fun ExpandableDescription(summary: String) {
    // A blank summary renders nothing, not even an empty Text.
    if (summary.isBlank()) return
    // All four states are keyed on summary, so new text starts collapsed and is measured again.
    var expanded by remember(summary) { mutableStateOf(false) }
    var expandable by remember(summary) { mutableStateOf(false) }
    // measured limits truncation to the first collapsed layout. Without it, the shortened text
    // plus label would be measured again and could be cut a second time.
    var measured by remember(summary) { mutableStateOf(false) }
    // collapsedText starts as the full summary. Only an overflowing first layout replaces it with
    // a shortened copy.
    var collapsedText by remember(summary) { mutableStateOf(summary) }
    val expandLabel = stringResource(R.string.expand)
    val collapseLabel = stringResource(R.string.collapse)
    val actionLabel = if (expanded) collapseLabel else expandLabel
    // The text is either the collapsed or the full summary. When a toggle applies, two spaces and
    // the bold action label follow.
    val text = buildAnnotatedString {
        append(if (expanded) summary else collapsedText)
        if (expanded || expandable) {
            append("  ")
            withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                append(actionLabel)
            }
        }
    }

    // Overflow is Clip rather than Ellipsis because the collapsed text already carries its own
    // ellipsis.
    Text(
        text = text,
        modifier = if (expanded || expandable) {
            // The toggle is clickable only when there is something to expand or collapse. A short
            // summary gets no click target.
            Modifier.clickable { expanded = !expanded }
        } else {
            Modifier
        },
        color = Color.White.copy(alpha = 0.88f),
        style = MaterialTheme.typography.bodyMedium,
        maxLines = if (expanded) 8 else 3,
        overflow = TextOverflow.Clip,
        onTextLayout = { layoutResult: TextLayoutResult ->
            if (!expanded && !measured) {
                // The flag is set before the overflow check, so a summary that fits is also
                // measured only once.
                measured = true
                if (layoutResult.hasVisualOverflow) {
                    expandable = true
                    // With visibleEnd = true, getLineEnd gives the offset just past the last
                    // visible character on the last shown line. The coercion guards a layout that
                    // reports zero lines.
                    val visibleEnd = layoutResult.getLineEnd(
                        lineIndex = (layoutResult.lineCount - 1).coerceAtLeast(0),
                        visibleEnd = true
                    )
                    // Keep room for the localized action label and ellipsis.
                    val reservedCharacters = expandLabel.length + 4
                    // Suppose visibleEnd is 140 and the label is 6 characters. The reserved count
                    // is 10, so the first 130 characters are kept, trailing spaces are trimmed,
                    // and "…" is added. The label then follows after two spaces. coerceAtLeast(1)
                    // keeps at least one character when the reserve exceeds the visible text.
                    collapsedText = summary
                        .take((visibleEnd - reservedCharacters).coerceAtLeast(1))
                        .trimEnd() + "…"
                }
            }
        }
    )
}

@Composable
fun CompactLanguageBadge(
    article: Article,
    darkBackground: Boolean = false,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.testTag("language_badge"),
        shape = RoundedCornerShape(5.dp),
        color = if (darkBackground) {
            Color.White.copy(alpha = 0.16f)
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        },
        contentColor = if (darkBackground) {
            Color.White.copy(alpha = 0.78f)
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    ) {
        // The code "lb" is shown as "LU". Every other code is simply uppercased, so "fr" becomes
        // "FR".
        Text(
            text = if (article.displayedLanguage.code == "lb") {
                "LU"
            } else {
                article.displayedLanguage.code.uppercase()
            },
            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun RelativeArticleTime(
    publishedAt: Instant,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.labelMedium,
    color: Color = Color.Unspecified
) {
    // produceState starts from the current instant and restarts when publishedAt changes. Its loop
    // updates every 15 seconds while composed, so a minute label can lag by up to 15 seconds.
    val now by produceState(initialValue = Instant.now(), publishedAt) {
        while (true) {
            value = Instant.now()
            delay(15_000L)
        }
    }
    // A publish time in the future gives a negative duration. This clamps it to 0, which shows the
    // "now" label.
    val seconds = Duration.between(publishedAt, now).seconds.coerceAtLeast(0L)
    // For example, 45 seconds gives "now", 3599 seconds gives 59 minutes, and 7300 seconds gives 2
    // hours. From 86400 seconds on, the label is a medium localized date in the device's zone and
    // locale.
    val label = when {
        seconds < 60L -> stringResource(R.string.published_now)
        seconds < 3_600L -> {
            val minutes = (seconds / 60L).toInt()
            pluralStringResource(R.plurals.minutes_ago, minutes, minutes)
        }

        seconds < 86_400L -> {
            val hours = (seconds / 3_600L).toInt()
            pluralStringResource(R.plurals.hours_ago, hours, hours)
        }

        else -> publishedAt
            .atZone(ZoneId.systemDefault())
            .format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.MEDIUM)
                    .withLocale(Locale.getDefault())
            )
    }
    Text(
        text = label,
        modifier = modifier,
        color = color,
        style = style
    )
}

/**
 * The tolerance is in aspect-ratio units, and the two timings are in milliseconds. The pause is
 * applied at both ends of each 24-second sweep.
 */
private const val PAN_ASPECT_TOLERANCE = 0.02f
private const val PAN_EDGE_PAUSE_MILLIS = 1_500
private const val PAN_DURATION_MILLIS = 24_000

/**
 * A small pill for metadata text. RoundedCornerShape(100) is a percentage, so the ends are fully
 * rounded.
 */
@Composable
fun MetadataBadge(
    text: String,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The clickable modifier is added only when onClick is given, so a badge without a handler has
    // no click behaviour or ripple.
    Surface(
        modifier = if (onClick == null) {
            modifier
        } else {
            modifier.clickable(onClick = onClick)
        },
        shape = RoundedCornerShape(100),
        color = Color(0xFFEDE3FF).copy(alpha = 0.96f),
        contentColor = Color(0xFF58308C)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = text,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun ActionRail(
    article: Article,
    onLike: () -> Unit,
    onComments: () -> Unit,
    onSave: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The like and save icons and colours follow the user's own state. The comment icon
        // instead fills whenever any comment exists.
        RailAction(
            icon = if (article.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            label = stringResource(R.string.like),
            count = article.likeCount,
            active = article.isLiked,
            onClick = onLike
        )
        RailAction(
            icon = if (article.commentCount > 0) Icons.Filled.ChatBubble else Icons.Filled.ChatBubbleOutline,
            label = stringResource(R.string.comment),
            count = article.commentCount,
            onClick = onComments
        )
        RailAction(
            icon = if (article.isSaved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
            label = stringResource(R.string.save),
            count = article.saveCount,
            active = article.isSaved,
            activeColor = Color(0xFFFFD54F),
            onClick = onSave
        )
        // Share passes a null count, so no number is shown under it.
        RailAction(
            icon = Icons.Filled.Share,
            label = stringResource(R.string.share),
            count = null,
            onClick = onShare
        )
    }
}

/**
 * The tint priority is disabled first, then active, then plain white. The like action uses the
 * default pink activeColor.
 */
@Composable
private fun RailAction(
    icon: ImageVector,
    label: String,
    count: Long?,
    onClick: () -> Unit,
    active: Boolean = false,
    activeColor: Color = Color(0xFFFF7D85),
    enabled: Boolean = true
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Surface(
            modifier = Modifier.size(48.dp),
            shape = CircleShape,
            color = Color.Black.copy(alpha = 0.42f)
        ) {
            IconButton(onClick = onClick, enabled = enabled) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    tint = when {
                        !enabled -> Color.White.copy(alpha = 0.62f)
                        active -> activeColor
                        else -> Color.White
                    }
                )
            }
        }
        // A null count hides the label, and zero is still printed as "0".
        if (count != null) {
            Text(
                compactCount(count),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun InfoPill(
    text: String,
    color: Color = Color.Black.copy(alpha = 0.48f)
) {
    Surface(shape = RoundedCornerShape(100), color = color, contentColor = Color.White) {
        Text(
            text,
            Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Integer division truncates, so 1999 shows as "1k" and 2500000 as "2m". Values below 1000 are
 * printed unchanged.
 */
private fun compactCount(value: Long): String = when {
    value >= 1_000_000 -> "${value / 1_000_000}m"
    value >= 1_000 -> "${value / 1_000}k"
    else -> value.toString()
}

/**
 * Only the first topic decides the gradient. A null topic (no topics) or an unlisted one falls
 * back to the green default.
 */
private fun topicBrush(topic: String?): Brush =
    when (topic) {
        "weather", "emergency" -> Brush.linearGradient(
            listOf(
                Color(0xFF9C4D2D),
                Color(0xFF312319)
            )
        )

        "mobility", "transport" -> Brush.linearGradient(
            listOf(
                Color(0xFF0C5A62),
                Color(0xFF112B45)
            )
        )

        "events", "culture" -> Brush.linearGradient(
            listOf(
                Color(0xFF6F3C71),
                Color(0xFF2B173A)
            )
        )

        else -> Brush.linearGradient(listOf(Color(0xFF20644F), Color(0xFF142D25)))
    }

/**
 * The share text comes from a resource filled with the title, publisher name and original URL. The
 * plain-text ACTION_SEND is wrapped in a chooser with a null title, so a picker is shown rather
 * than a default app.
 */
fun shareArticle(context: Context, article: Article) {
    val text = context.getString(
        R.string.share_article_text,
        article.title,
        article.publisher.name,
        article.originalUrl
    )
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    context.startActivity(
        Intent.createChooser(
            intent,
            null
        )
    )
}

/**
 * ACTION_VIEW with the parsed URL lets the system choose a handler. If no installed app can handle
 * the URI, startActivity throws ActivityNotFoundException to the caller.
 */
fun openPublisherArticle(context: Context, article: Article) {
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(article.originalUrl))
    )
}
