/*
 * Exposes a source flow of entity lists as a flow of Article lists, giving each collection its own
 * FeedMappingCollector bound to the constructor's repository and language.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class FeedMappingFlow(
    private val source: Flow<List<CachedArticleEntity>>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : Flow<List<Article>> {
    override suspend fun collect(collector: FlowCollector<List<Article>>) {
        // Suspends until the source collection finishes or fails.
        source.collect(FeedMappingCollector(collector, repository, language))
    }
}
