/*
 * Renders the body of a multi-select dialog whose working selection lives in caller-owned state:
 * draft holds the chosen ids and query holds the search text. The search field only writes query,
 * while the badge list, the bulk buttons and the empty message all read visibleOptions as passed
 * in, so the caller must recompute that list from query for a search to narrow anything. Badge
 * taps and bulk buttons replace draft.value with a new set, and the header count reads it back on
 * recomposition. Save hands the current draft to onSave, while Cancel calls onDismiss and leaves
 * draft untouched here.
 */
package lu.lanlenia.ui.profile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lu.lanlenia.R
import lu.lanlenia.ui.components.BadgeOption
import lu.lanlenia.ui.components.CompactBadgeFlow
import lu.lanlenia.ui.components.selectVisibleBadges
import lu.lanlenia.ui.components.unselectVisibleBadges

/**
 * uniqueOptions is used only as the denominator of the selected count; every tappable badge comes
 * from visibleOptions.
 */
@Composable
internal fun MultiSelectDialogContent(
    title: String,
    uniqueOptions: List<BadgeOption>,
    draft: MutableState<Set<String>>,
    query: MutableState<String>,
    searchPlaceholder: String,
    visibleOptions: List<BadgeOption>,
    onDismiss: () -> Unit,
    onSave: (Set<String>) -> Unit
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        // The count uses the full option list rather than the visible one, so with 3 of 10 ids
        // chosen it passes 3 and 10 even while a search shows just 2 badges.
        Text(
            text = stringResource(R.string.selected_count, draft.value.size, uniqueOptions.size),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("selection-dialog-search"),
            placeholder = { Text(searchPlaceholder) },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Rounded.Search,
                    contentDescription = null
                )
            },
            trailingIcon = {
                AnimatedVisibility(
                    visible = query.value.isNotEmpty(),
                    enter = scaleIn(initialScale = 0.6f) + fadeIn(),
                    exit = scaleOut(targetScale = 0.6f) + fadeOut()
                ) {
                    // Setting query back to empty also hides this button, since its visibility is
                    // tied to query being non-empty.
                    IconButton(onClick = { query.value = "" }) {
                        Icon(Icons.Rounded.Close, contentDescription = stringResource(R.string.clear))
                    }
                }
            },
            singleLine = true
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Both bulk buttons act only on visibleOptions and are disabled when that list is
            // empty, which is also when the no-results text appears below.
            TextButton(
                onClick = { draft.value = selectVisibleBadges(draft.value, visibleOptions) },
                enabled = visibleOptions.isNotEmpty()
            ) {
                Text(stringResource(R.string.select_all))
            }
            TextButton(
                onClick = { draft.value = unselectVisibleBadges(draft.value, visibleOptions) },
                enabled = visibleOptions.isNotEmpty()
            ) {
                Text(stringResource(R.string.unselect_all))
            }
        }
        // weight(1f) gives this box whatever height is left after the header, search field and
        // button rows, so only the badge area grows or scrolls and Save and Cancel stay on screen.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            if (visibleOptions.isEmpty()) {
                Text(
                    text = stringResource(R.string.no_results),
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // verticalScroll lets a long badge flow exceed the box height instead of being
                // clipped.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top
                ) {
                    // Each toggle copies draft into a new mutable set. add returns false when the
                    // id is already there, and that case removes it. With draft {a, b}, tapping b
                    // gives {a} and tapping c gives {a, b, c}. The copy, not the old set, is
                    // assigned, so the state holds a new value.
                    CompactBadgeFlow(
                        options = visibleOptions,
                        selectedIds = draft.value,
                        onOptionToggled = { option ->
                            val updated = draft.value.toMutableSet()
                            if (!updated.add(option.id)) {
                                updated.remove(option.id)
                            }
                            draft.value = updated
                        },
                        testTag = "selection-dialog-badges"
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.cancel))
            }
            // The draft is sent as it stands at click time, with no filtering by visibleOptions,
            // so ids hidden by the current search stay in the saved set.
            TextButton(onClick = { onSave(draft.value) }) {
                Text(stringResource(R.string.save))
            }
        }
    }
}
