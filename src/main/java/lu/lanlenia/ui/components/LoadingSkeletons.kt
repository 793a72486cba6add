/*
 * Draws pulsing placeholder layouts built from rounded blocks, for the article feed, article
 * detail, search results and search pagination. Each public skeleton calls skeletonAlpha once and
 * passes the same value to every SkeletonBlock it draws, so all blocks in one skeleton fade in
 * step. Separate skeletons each start their own transition. SkeletonBlock tints the theme's
 * onSurface color with that alpha and sizes itself either to a fixed width or to the full width.
 */
package lu.lanlenia.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ArticleFeedSkeleton(modifier: Modifier = Modifier) {
    // Read once at the top so every block shares one value. Because the animated state is read
    // inside skeletonAlpha, this composable recomposes on each frame of the pulse.
    val alpha = skeletonAlpha()

    // A vertical gradient between two fixed colors fills the whole area behind the placeholders.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF23473C), Color(0xFF0F1714)),
                ),
            ),
    ) {
        // Anchored bottom-left. The end padding of 92dp, against 20dp at the start, leaves a wider
        // empty strip on the right.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, end = 92.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // From top to bottom: one short 18dp block, two 28dp blocks, three 14dp blocks of
            // shrinking width, then a 150x40dp block.
            SkeletonBlock(width = 110.dp, height = 18.dp, alpha = alpha)
            SkeletonBlock(width = 280.dp, height = 28.dp, alpha = alpha)
            SkeletonBlock(width = 245.dp, height = 28.dp, alpha = alpha)
            // Spacers add to the spacedBy gap on both sides: 12 + 2 + 12 = 26dp between the 28dp
            // and 14dp groups.
            Spacer(Modifier.height(2.dp))
            SkeletonBlock(width = 300.dp, height = 14.dp, alpha = alpha)
            SkeletonBlock(width = 260.dp, height = 14.dp, alpha = alpha)
            SkeletonBlock(width = 200.dp, height = 14.dp, alpha = alpha)
            // Same rule gives 12 + 8 + 12 = 32dp above the last block.
            Spacer(Modifier.height(8.dp))
            SkeletonBlock(width = 150.dp, height = 40.dp, alpha = alpha)
        }
    }
}

@Composable
fun ArticleDetailSkeleton(modifier: Modifier = Modifier) {
    val alpha = skeletonAlpha()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // With fillWidth the width argument is ignored, so it is left out. This block spans the
        // column inside its 20dp padding.
        SkeletonBlock(height = 220.dp, alpha = alpha, fillWidth = true)
        SkeletonBlock(width = 130.dp, height = 18.dp, alpha = alpha)
        SkeletonBlock(height = 30.dp, alpha = alpha, fillWidth = true)
        SkeletonBlock(width = 280.dp, height = 30.dp, alpha = alpha)
        SkeletonBlock(width = 180.dp, height = 14.dp, alpha = alpha)
        // 14 + 4 + 14 = 32dp between the title group and the body lines.
        Spacer(Modifier.height(4.dp))
        SkeletonBlock(height = 16.dp, alpha = alpha, fillWidth = true)
        SkeletonBlock(height = 16.dp, alpha = alpha, fillWidth = true)
        SkeletonBlock(width = 250.dp, height = 16.dp, alpha = alpha)
    }
}

@Composable
fun SearchResultsSkeleton(modifier: Modifier = Modifier) {
    val alpha = skeletonAlpha()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(vertical = 18.dp)
            .testTag("search-results-skeleton"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Three identical cards, all pulsing with the one alpha read above.
        repeat(3) {
            SearchResultCardSkeleton(alpha = alpha)
        }
    }
}

@Composable
fun SearchResultPaginationSkeleton(modifier: Modifier = Modifier) {
    val alpha = skeletonAlpha()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .testTag("search-pagination-skeleton"),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 72x58dp block sits left of two stacked lines, with the row centering them vertically.
        SkeletonBlock(width = 72.dp, height = 58.dp, alpha = alpha)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SkeletonBlock(width = 210.dp, height = 15.dp, alpha = alpha)
            SkeletonBlock(width = 130.dp, height = 12.dp, alpha = alpha)
        }
    }
}

@Composable
private fun SearchResultCardSkeleton(alpha: Float) {
    // The surfaceVariant background is drawn with 20dp corners, and the blocks inside draw over it
    // with their own 10dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(20.dp)),
    ) {
        SkeletonBlock(height = 152.dp, alpha = alpha, fillWidth = true)
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SkeletonBlock(width = 100.dp, height = 13.dp, alpha = alpha)
            SkeletonBlock(height = 22.dp, alpha = alpha, fillWidth = true)
            SkeletonBlock(width = 260.dp, height = 22.dp, alpha = alpha)
            SkeletonBlock(height = 13.dp, alpha = alpha, fillWidth = true)
            SkeletonBlock(width = 190.dp, height = 13.dp, alpha = alpha)
            SkeletonBlock(width = 90.dp, height = 12.dp, alpha = alpha)
        }
    }
}

@Composable
private fun skeletonAlpha(): Float {
    // The labels only name the transition and its value, and are not used for layout.
    val transition = rememberInfiniteTransition(label = "article-skeleton")
    // Runs from 0.28 to 0.58 over 750ms, then reverses back, so one full pulse takes 1500ms and
    // repeats with no end.
    val alpha by transition.animateFloat(
        initialValue = 0.28f,
        targetValue = 0.58f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 750),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "article-skeleton-alpha",
    )
    // Returns the current frame's value, so the caller, not this function, carries it to the
    // blocks.
    return alpha
}

/**
 * Width defaults to 0dp, so a call with neither width nor fillWidth draws a zero-width block.
 * Height has no default and must always be given.
 */
@Composable
private fun SkeletonBlock(
    width: Dp = 0.dp,
    height: Dp,
    alpha: Float,
    fillWidth: Boolean = false,
) {
    // Width comes from exactly one of fillMaxWidth or the given width. The fill uses onSurface at
    // the passed alpha, so placeholders follow the active theme.
    Box(
        modifier = Modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier.width(width))
            .height(height)
            .background(
                MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                RoundedCornerShape(10.dp),
            ),
    )
}
