/*
 * Applies each emitted language, topic and publisher-id triple to the view model's article
 * repository, then triggers a refresh.
 */
package lu.lanlenia.ui

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.domain.model.Language

internal class FilterChangeCollector(private val viewModel: FeedViewModel) : FlowCollector<Triple<Set<Language>, Set<String>, Set<String>>> {
    override suspend fun emit(value: Triple<Set<Language>, Set<String>, Set<String>>) {
        val (languages, topics, publisherIds) = value
        viewModel.articleRepository.setActiveLanguages(languages)
        viewModel.articleRepository.setFilters(topics, publisherIds)
        // Runs only after both repository updates have returned, so the refresh starts with the
        // new language and filter settings.
        viewModel.performRefresh(true, false)
    }
}
