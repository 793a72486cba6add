/*
 * Reacts to each refresh outcome by showing a short toast. On success it also bumps a shared
 * counter.
 */
package lu.lanlenia.ui.feed

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.flow.FlowCollector

import lu.lanlenia.R

internal class RefreshResultCollector(
    private val context: Context,
    private val scrollAfterRefreshSignal: MutableIntState,
) : FlowCollector<Boolean> {
    override suspend fun emit(success: Boolean) {
        if (success) {
            // Incrementing rather than setting a flag gives each success a new value, so repeated
            // successes still register as changes.
            scrollAfterRefreshSignal.intValue++
        }
        Toast.makeText(
            context,
            context.getString(if (success) R.string.refresh_complete else R.string.refresh_failed),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
