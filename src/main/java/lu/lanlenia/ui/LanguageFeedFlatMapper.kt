/*
 * For each language set, builds one repository feed flow per language and emits everything from
 * their combined, variant-merged flow.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

internal class LanguageFeedFlatMapper(private val viewModel: FeedViewModel) {
    suspend operator fun invoke(collector: FlowCollector<List<Article>>, languages: Set<Language>) {
        // Sorting by ordinal gives the combined array a fixed flow order whatever the set's
        // iteration order.
        collector.emitAll(languages.sortedWith(LanguageOrdinalComparator())
            .map(viewModel.articleRepository::observeFeed)
            .toTypedArray()
            .let { ArticlesCombinedFlow(it, languages) })
    }
}
