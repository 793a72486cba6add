/*
 * Maps every emitted list of cached entities to a list of Articles through the repository, using
 * one fixed language, and passes it downstream.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class FeedMappingCollector(
    private val collector: FlowCollector<List<Article>>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : FlowCollector<List<CachedArticleEntity>> {
    override suspend fun emit(value: List<CachedArticleEntity>) {
        // Order and size are kept, so an empty list is emitted as an empty list.
        collector.emit(value.map { repository.toDomain(it, language) })
    }
}
