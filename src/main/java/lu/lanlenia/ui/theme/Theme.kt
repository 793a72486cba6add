/*
 * Supplies the app's Material 3 theme by choosing between a fixed dark and a fixed light color
 * scheme according to the system dark-mode setting.
 */
package lu.lanlenia.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only six color roles are set here; every other role keeps the darkColorScheme default.
 */
private val DarkColors = darkColorScheme(
    primary             = Color(0xFFB8F5D2),
    onPrimary           = Color(0xFF003824),
    secondary           = Color(0xFFFFD28A),
    background          = Color(0xFF0E1513),
    surface             = Color(0xFF151E1B),
    surfaceVariant      = Color(0xFF25332E),
)

/**
 * Same six roles as the dark palette, so both modes differ only in these roles and library
 * defaults.
 */
private val LightColors = lightColorScheme(
    primary             = Color(0xFF006C4A),
    onPrimary           = Color.White,
    secondary           = Color(0xFF795900),
    background          = Color(0xFFF5FBF7),
    surface             = Color(0xFFFFFFFF),
    surfaceVariant      = Color(0xFFDDE9E2),
)

@Composable
fun LanleNiaTheme(content: @Composable () -> Unit) {
    // The dark or light choice is made when this composable runs.
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) DarkColors else LightColors,
        typography  = MaterialTheme.typography,
        content     = content,
    )
}
