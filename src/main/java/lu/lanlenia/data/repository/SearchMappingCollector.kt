/*
 * Converts each emitted list of cached entities into Articles via the repository with one fixed
 * language and emits the result downstream.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class SearchMappingCollector(
    private val collector: FlowCollector<List<Article>>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : FlowCollector<List<CachedArticleEntity>> {
    override suspend fun emit(value: List<CachedArticleEntity>) {
        // Mapping keeps order and size, so an empty list emits an empty list.
        collector.emit(value.map { repository.toDomain(it, language) })
    }
}
