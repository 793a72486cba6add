/*
 * Forwards each nullable cached entity to a downstream collector as a nullable Article, mapped
 * through the repository with one fixed language.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class ArticleMappingCollector(
    private val collector: FlowCollector<Article?>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : FlowCollector<CachedArticleEntity?> {
    override suspend fun emit(value: CachedArticleEntity?) {
        collector.emit(value?.let { repository.toDomain(it, language) })
    }
}
