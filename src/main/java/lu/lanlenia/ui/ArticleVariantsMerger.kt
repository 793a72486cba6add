/*
 * Flattens the latest article list from each combined source into one list and emits
 * mergeArticleVariants' result for the fixed languages.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

internal class ArticleVariantsMerger(private val languages: Set<Language>) {
    suspend operator fun invoke(out: FlowCollector<List<Article>>, lists: Array<List<Article>>) {
        out.emit(mergeArticleVariants(lists.flatMap { it }, languages))
    }
}
