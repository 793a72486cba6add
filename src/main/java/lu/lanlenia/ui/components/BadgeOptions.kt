/*
 * Multi-select chips keyed by string ids: a wrapping chip row that reports taps, plus two pure
 * helpers that add or remove the ids of every visible option at once. The composable keeps no
 * selection state, so callers hold selectedIds and update it from onOptionToggled.
 */
package lu.lanlenia.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * One choice of a multi-select list: the id that is stored and the label that is shown.
 */
data class BadgeOption(val id: String, val label: String)

/**
 * Set union: ids already selected stay, even ones not visible. Example: {a} with visible b and c
 * gives {a, b, c}.
 */
fun selectVisibleBadges(selectedIds: Set<String>, visibleOptions: List<BadgeOption>): Set<String> =
    selectedIds + visibleOptions.map { it.id }

/**
 * Removes only the visible ids, so hidden selections survive. Example: {a, b} with visible b and c
 * gives {a}.
 */
fun unselectVisibleBadges(selectedIds: Set<String>, visibleOptions: List<BadgeOption>): Set<String> =
    selectedIds - visibleOptions.map { it.id }.toSet()

/**
 * The options as chips that wrap onto as many rows as they need; a tap toggles one.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CompactBadgeFlow(
    options: List<BadgeOption>,
    selectedIds: Set<String>,
    onOptionToggled: (BadgeOption) -> Unit,
    testTag: String,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth().testTag(testTag),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        options.forEach { option ->
            FilterChip(
                selected = option.id in selectedIds,
                onClick = { onOptionToggled(option) },
                label = { Text(option.label) },
            )
        }
    }
}
