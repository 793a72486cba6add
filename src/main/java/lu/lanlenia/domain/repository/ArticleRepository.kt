/*
 * Defines the article data contract. Observe methods return Flows for the feed, one article, saved
 * items, search results, topics and publishers. Suspend methods refresh and page the feed and
 * record views, clicks, shares, likes, comment counts and saves. Members with bodies here do
 * nothing or return null, 0 or false, so an implementation overrides only what it supports.
 */
package lu.lanlenia.domain.repository

import kotlinx.coroutines.flow.Flow
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.model.Publisher

interface ArticleRepository {
    fun observeFeed(language: Language): Flow<List<Article>>
    fun observeArticle(id: String, language: Language): Flow<Article?>
    /**
     * Returns null unless an implementation overrides it.
     */
    suspend fun refreshArticle(id: String, language: Language): Article? = null
    fun observeAvailableTopics(): Flow<List<String>>
    fun observeAvailablePublishers(): Flow<List<Publisher>>
    suspend fun refresh()
    suspend fun checkForNewArticles(): Int = 0
    fun setActiveLanguages(languages: Set<Language>) = Unit
    suspend fun acknowledgePendingNewArticles() = Unit
    suspend fun loadNextPage(): Boolean = false
    suspend fun acknowledgeCurrentArticles() = Unit
    suspend fun recordView(articleId: String)
    suspend fun recordSourceClick(articleId: String)
    suspend fun recordShare(articleId: String)
    suspend fun setLiked(articleId: String, liked: Boolean)
    suspend fun adjustCommentCount(articleId: String, delta: Int)
    suspend fun setSaved(articleId: String, saved: Boolean)
    fun observeSaved(language: Language): Flow<List<Article>>
    suspend fun clearPersonalState()
    fun search(query: String, language: Language): Flow<List<Article>>
    /**
     * Remote search takes a nullable cursor plus topic and publisher filter sets and returns one
     * page.
     */
    suspend fun searchRemotePage(
        query: String,
        language: Language,
        cursor: String?,
        topics: Set<String>,
        publisherIds: Set<String>,
    ): RemoteArticlePage
    fun setFilters(topics: Set<String>, publisherIds: Set<String>) = Unit
}
