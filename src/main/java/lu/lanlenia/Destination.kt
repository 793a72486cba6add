/*
 * Pairs a navigation route with its string-resource label and icon.
 */
package lu.lanlenia

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Destination(
    val route: String,
    @StringRes val label: Int,
    val icon: ImageVector,
)
