/*
 * Two plain shapes for the onboarding screens: a circle sized and tinted by the caller, and a
 * full-width band 72 dp tall with 16 dp rounded corners in the theme's primaryContainer colour.
 * Neither takes a modifier, so callers can adjust only the circle's size and tint.
 */
package lu.lanlenia.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Placeholder for the app's mark: one solid circle of the given size and colour.
 */
@Composable
internal fun LetzMark(size: Dp, tint: Color) {
    // Giving background a CircleShape keeps the fill to a circle inside the square box.
    Box(Modifier.size(size).background(tint, CircleShape))
}

/**
 * Placeholder for the welcome artwork: one solid rounded band in the theme's container colour.
 */
@Composable
internal fun WelcomeBackdrop() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(72.dp)
            .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(16.dp)),
    )
}
