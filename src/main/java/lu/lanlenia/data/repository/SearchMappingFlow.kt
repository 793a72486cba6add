/*
 * Maps a source flow of entity lists into Article lists by collecting the source through a new
 * SearchMappingCollector bound to the constructor's repository and language.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class SearchMappingFlow(
    private val source: Flow<List<CachedArticleEntity>>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : Flow<List<Article>> {
    /**
     * Each call starts its own collection of the source and suspends until that collection ends.
     */
    override suspend fun collect(collector: FlowCollector<List<Article>>) {
        source.collect(
            SearchMappingCollector(
                collector,
                repository,
                language
            )
        )
    }
}
