/*
 * Renders one article as a full-width clickable card: a cropped header image, then a text column
 * with the publisher, title, summary and publish time. The image tries each remembered candidate
 * URL in turn and moves to the next whenever one fails. Once every candidate has failed, or if
 * there are none, a bundled placeholder drawable is shown. The delete button appears only when the
 * caller passes an unsave callback, and the language badge only when the caller asks for it.
 */
package lu.lanlenia.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import lu.lanlenia.R
import lu.lanlenia.domain.model.Article

/**
 * Passing null for onUnsave hides the delete button entirely. Passing showLanguageBadge as true
 * adds the badge before the time.
 */
@Composable
fun ArticleCard(
    article: Article,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onUnsave: (() -> Unit)? = null,
    showLanguageBadge: Boolean = false
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(20.dp)
    ) {
        // The candidate list is remembered with the article as its key, so it is rebuilt only when
        // a different article value arrives, not on every recomposition.
        val imageCandidates = remember(article) { articleImageCandidates(article) }
        // Keying on the article id and the candidate list resets the index to 0 whenever either
        // changes. A failure count left over from a previous article therefore cannot skip images
        // of the new one.
        var imageCandidateIndex by remember(article.id, imageCandidates) { mutableIntStateOf(0) }
        // Example with three candidates: each failure increments the index, so after the third
        // failure it equals 3, the size, and the placeholder branch is taken. An empty list goes
        // to the placeholder at once.
        if (imageCandidateIndex < imageCandidates.size) {
            // The request is rebuilt from the current index, so each increment in onError starts a
            // fresh load of the next candidate.
            AsyncImage(
                model = optimizedImageRequest(imageCandidates[imageCandidateIndex], 720, 360),
                contentDescription = stringResource(R.string.image_description, article.title),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(152.dp),
                contentScale = ContentScale.Crop,
                // On failure, move on to the next image candidate
                onError = { imageCandidateIndex += 1 }
            )
        } else {
            // The placeholder keeps the same 152dp height and crop as the network image, so the
            // card's layout does not change when it falls back.
            Image(
                painter = painterResource(R.drawable.article_placeholder),
                contentDescription = stringResource(R.string.fallback_image),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(152.dp),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pins the optional delete button to the far edge, opposite the publisher
            // name.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    article.publisher.name,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
                if (onUnsave != null) {
                    IconButton(
                        onClick = onUnsave,
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(
                            Icons.Rounded.Delete,
                            contentDescription = stringResource(R.string.remove_saved),
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }
            // The title is cut to three lines with an ellipsis so long headlines cannot push the
            // rest of the card down.
            Text(article.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // A blank summary is left out entirely, so the column adds no empty text and no extra
            // 8dp gap.
            if (article.summary.isNotBlank()) {
                Text(
                    article.summary,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The relative time is always shown, and the badge goes before it only when requested.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (showLanguageBadge) {
                    CompactLanguageBadge(article)
                }
                RelativeArticleTime(
                    publishedAt = article.publishedAt,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
