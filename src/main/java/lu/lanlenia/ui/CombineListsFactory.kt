/*
 * Supplies combineInternal's array factory: a fresh all-null array with one slot per source flow.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import lu.lanlenia.domain.model.Article

internal class CombineListsFactory(private val flows: Array<out Flow<List<Article>>>) : () -> Array<List<Article>?> {
    override fun invoke() = arrayOfNulls<List<Article>?>(flows.size)
}
