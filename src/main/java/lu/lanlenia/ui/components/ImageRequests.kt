/*
 * Builds cached, downsized Coil image requests and decides when article images are blurred. The
 * shouldBlurArticleImage result is meant to feed applySourceImagePolicy on the image's modifier.
 */
package lu.lanlenia.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.request.ImageRequest
import coil.size.Precision

@Composable
fun optimizedImageRequest(
    url: String,
    width: Int,
    height: Int,
): ImageRequest {
    val context = LocalContext.current
    // Rebuilds the request only when the url or size changes, so recomposition reuses the same
    // object.
    return remember(url, width, height) {
        ImageRequest.Builder(context)
            .data(url)
            .size(width, height)
            .precision(Precision.INEXACT)
            .crossfade(150)
            .build()
    }
}

fun Modifier.applySourceImagePolicy(blurImage: Boolean): Modifier =
    if (blurImage) {
        graphicsLayer(scaleX = 1.03f, scaleY = 1.03f).blur(10.dp)
    } else {
        this
    }

/**
 * Blurs only on the home surface, and only when the source asks for it and a remote image exists,
 * so details always stays sharp.
 */
fun shouldBlurArticleImage(
    surface: ArticleImageSurface,
    sourceRequestsBlur: Boolean,
    hasRemoteImage: Boolean,
): Boolean =
    surface == ArticleImageSurface.HOME && sourceRequestsBlur && hasRemoteImage
