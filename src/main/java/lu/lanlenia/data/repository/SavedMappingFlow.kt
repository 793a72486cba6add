/*
 * Presents a source flow of entity lists as Article lists by passing a fresh
 * SavedMappingCollector, holding the constructor's repository and language, to every collection of
 * the source.
 */
package lu.lanlenia.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language

class SavedMappingFlow(
    private val source: Flow<List<CachedArticleEntity>>,
    private val repository: RoomArticleRepository,
    private val language: Language
) : Flow<List<Article>> {
    /**
     * The language is fixed for this flow's lifetime; a different language needs a new
     * SavedMappingFlow.
     */
    override suspend fun collect(collector: FlowCollector<List<Article>>) {
        source.collect(
            SavedMappingCollector(
                collector,
                repository,
                language
            )
        )
    }
}
