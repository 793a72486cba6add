/*
 * Draws a sign-in button from a drawable image, scaled to fit a full-width row 44dp tall, and
 * passes taps to the caller's onClick. When enabled is false, the image is dimmed to 55% opacity
 * and clicks are ignored, so one flag controls both look and behavior.
 */
package lu.lanlenia.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lu.lanlenia.R

@Composable
fun GoogleSignInButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Image(
        painter = painterResource(R.drawable.google_sign_in_button),
        contentDescription = stringResource(R.string.continue_with_google),
        modifier =
            modifier
                .fillMaxWidth()
                .height(44.dp)
                .alpha(if (enabled) 1f else 0.55f)
                .clickable(enabled = enabled, onClick = onClick),
        contentScale = ContentScale.Fit,
    )
}
