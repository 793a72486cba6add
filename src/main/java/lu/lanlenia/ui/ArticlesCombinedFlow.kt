/*
 * A cold flow that, on each collection, combines several article-list flows through the coroutines
 * library's internal combineInternal, which the suppressed visibility checks make callable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package lu.lanlenia.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

internal class ArticlesCombinedFlow(
    private val flows: Array<out Flow<List<Article>>>,
    private val languages: Set<Language>,
) : Flow<List<Article>> {
    override suspend fun collect(out: FlowCollector<List<Article>>) {
        // Each update hands the latest list from every flow, in array order, to
        // ArticleVariantsMerger.
        out.combineInternal(
            flows,
            CombineListsFactory(flows),
            ArticleVariantsMerger(languages)::invoke,
        )
    }
}
