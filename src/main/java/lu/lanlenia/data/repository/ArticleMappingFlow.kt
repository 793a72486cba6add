/*
 * Wraps a flow of nullable cached entities so that every collection receives Articles, handing
 * each emission to ArticleMappingCollector with the repository and language given at construction.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class ArticleMappingFlow(
    private val source: Flow<CachedArticleEntity?>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : Flow<Article?> {
    /**
     * Each collect call collects the source anew and suspends until that collection ends.
     */
    override suspend fun collect(collector: FlowCollector<Article?>) {
        source.collect(
            ArticleMappingCollector(
                collector,
                repository,
                language
            )
        )
    }
}
