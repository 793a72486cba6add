/*
 * Keeps a local article cache behind ArticleDao in step with LiveArticleClient and exposes the
 * cached rows as flows of domain Articles. refresh() reloads the first page of each active
 * language under syncMutex, replacing that language's rows and recording its next cursor, and
 * loadNextPage() then follows those cursors. Likes and saves are written locally before the server
 * call. A watermark, the newest import instant the user has acknowledged, is stored in shared
 * preferences; checkForNewArticles stages a newer one that acknowledgePendingNewArticles commits.
 * Language and filter settings live in volatile fields that callers set and that are read when
 * pages are fetched.
 */
package lu.lanlenia.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lu.lanlenia.data.local.ArticleDao
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.data.remote.LiveArticleClient
import lu.lanlenia.domain.model.Article
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.model.Publisher
import lu.lanlenia.domain.repository.ArticleRepository
import lu.lanlenia.domain.repository.RemoteArticlePage
import lu.lanlenia.ui.components.normalizeTopics

@Singleton
class RoomArticleRepository @Inject constructor(
  private val dao: ArticleDao,
  private val liveArticleClient: LiveArticleClient,
  @ApplicationContext context: Context
) : ArticleRepository {
  /**
   * Held by synchronize and loadNextPage, the only places that change nextCursors and
   * exhaustedLanguages, so those plain collections are only mutated under this lock.
   */
  private val syncMutex = Mutex()
  /**
   * A language with no entry or a null cursor is skipped by loadNextPage, so it must be
   * synchronized by refresh before it can be paged.
   */
  private val nextCursors = mutableMapOf<Language, String?>()
  private val exhaustedLanguages = mutableSetOf<Language>()
  /**
   * Stores the acknowledged watermark as an Instant string and the total article count from the
   * last first-page sync.
   */
  private val feedPreferences =
    context.getSharedPreferences("lanlenia_feed_metadata", Context.MODE_PRIVATE)
  @Volatile
  private var pendingUpdateWatermark: Instant? = null
  @Volatile
  private var activeLanguages: Set<Language> = setOf(Language.EN)
  @Volatile
  private var activeTopics: Set<String> = emptySet()
  @Volatile
  private var activePublisherIds: Set<String> = emptySet()

  /**
   * Stays empty until a refresh with at least one successful language sync fetches topics; a
   * failed fetch keeps the previous list.
   */
  private val availableTopics = MutableStateFlow<List<String>>(emptyList())
  private val availablePublishers = MutableStateFlow<List<Publisher>>(emptyList())

  override fun observeFeed(language: Language): Flow<List<Article>> =
    FeedMappingFlow(dao.observeFeed(language.code), this, language)

  override fun observeSaved(language: Language): Flow<List<Article>> =
    SavedMappingFlow(dao.observeSaved(language.code), this, language)

  override fun search(query: String, language: Language): Flow<List<Article>> =
    SearchMappingFlow(dao.search(language.code, query.trim()), this, language)

  override fun observeArticle(id: String, language: Language): Flow<Article?> =
    ArticleMappingFlow(dao.observeArticle(id, language.code), this, language)

  /**
   * Failures from the client propagate and nothing is written to the cache.
   */
  override suspend fun refreshArticle(id: String, language: Language): Article {
    val refreshed = liveArticleClient.fetchArticle(id, language)
    dao.upsertAll(listOf(refreshed))
    return refreshed.toDomain(language)
  }

  override fun observeAvailableTopics(): Flow<List<String>> = availableTopics

  override fun observeAvailablePublishers(): Flow<List<Publisher>> = availablePublishers

  override suspend fun setSaved(articleId: String, saved: Boolean) {
    // Optimistic local update, reverted if the server call fails.
    dao.setSaved(articleId, saved)
    // On success the server's flags and counts overwrite the row, replacing the optimistic toggle
    // with the server's full state.
    runCatching {
      liveArticleClient.setSaved(articleId, saved)
    }.onSuccess { state ->
      dao.applyInteractionState(articleId, state.liked, state.saved, state.likeCount, state.saveCount)
    }.onFailure {
      dao.setSaved(articleId, !saved)
    }
  }

  override suspend fun setLiked(articleId: String, liked: Boolean) {
    // Optimistic local update, reverted if the server call fails.
    dao.setLiked(articleId, liked)
    runCatching {
      liveArticleClient.setLiked(articleId, liked)
    }.onSuccess { state ->
      dao.applyInteractionState(articleId, state.liked, state.saved, state.likeCount, state.saveCount)
    }.onFailure {
      dao.setLiked(articleId, !liked)
    }
  }

  override suspend fun refresh() {
    val languages = activeLanguages.ifEmpty { setOf(Language.EN) }
    var succeeded = false
    var lastFailure: Throwable? = null
    // Languages sync in code order, and one failure does not stop the rest.
    languages.sortedBy { it.code }.forEach { language ->
      runCatching {
        synchronize(language)
        succeeded = true
      }.onFailure {
        lastFailure = it
      }
    }
    // The error is rethrown only when every language failed; with two failing languages, the one
    // whose code sorts last is thrown.
    if (!succeeded) lastFailure?.let { throw it } ?: return
    // Topic and publisher fetch errors are ignored and the previous lists are kept.
    runCatching { liveArticleClient.fetchTopics() }.onSuccess { availableTopics.value = it }
    runCatching { liveArticleClient.fetchPublishers() }.onSuccess { availablePublishers.value = it }
    initializeAcknowledgedWatermarkIfNeeded()
  }

  /**
   * Returns true only if some language got a non-empty page; a fetch error propagates after
   * earlier languages have already been written.
   */
  override suspend fun loadNextPage(): Boolean = syncMutex.withLock {
    var loadedNewArticle = false
    activeLanguages.sortedBy { it.code }.forEach { language ->
      if (language in exhaustedLanguages) return@forEach
      val cursor = nextCursors[language] ?: return@forEach
      val result = liveArticleClient.fetchPage(
        language = language,
        cursor = cursor,
        topics = activeTopics,
        publisherIds = activePublisherIds
      )
      dao.upsertAll(result.articles)
      nextCursors[language] = result.nextCursor
      // A language stays exhausted until synchronize clears it on the next refresh.
      if (!result.hasMore || result.nextCursor == null) exhaustedLanguages += language
      loadedNewArticle = loadedNewArticle || result.articles.isNotEmpty()
    }
    loadedNewArticle
  }

  override fun setActiveLanguages(languages: Set<Language>) {
    // Takes effect on the next refresh or loadNextPage; no sync is started here.
    activeLanguages = languages.ifEmpty { setOf(Language.EN) }
  }

  /**
   * Already cached pages and stored cursors are kept, so new filters apply only to pages fetched
   * afterwards.
   */
  override fun setFilters(topics: Set<String>, publisherIds: Set<String>) {
    activeTopics = topics
    activePublisherIds = publisherIds
  }

  override suspend fun checkForNewArticles(): Int {
    val acknowledged = acknowledgedWatermark()
    val update = liveArticleClient.fetchFeedUpdates(acknowledged)
    // With no stored watermark yet, the server's latest import becomes the baseline and no
    // articles count as new.
    if (acknowledged == null) {
      update.latestImportedAt?.let(::saveAcknowledgedWatermark)
      pendingUpdateWatermark = null
      return 0
    }
    // Pending is set only if the latest import is strictly after the acknowledged one.
    pendingUpdateWatermark = update.latestImportedAt?.takeIf { it.isAfter(acknowledged) }
    // Clamps the server count, so 3,000,000,000 becomes 2,147,483,647.
    return update.newArticles.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
  }

  override suspend fun acknowledgePendingNewArticles() {
    pendingUpdateWatermark?.let(::saveAcknowledgedWatermark)
    pendingUpdateWatermark = null
  }

  override suspend fun acknowledgeCurrentArticles() {
    // A null watermark asks the server for the current latest import, which is acknowledged
    // without checking for new articles.
    val update = liveArticleClient.fetchFeedUpdates(acknowledgedImportedAt = null)
    update.latestImportedAt?.let(::saveAcknowledgedWatermark)
    pendingUpdateWatermark = null
  }

  override suspend fun recordView(articleId: String) {
    // Analytics failures are swallowed so they never reach the caller.
    runCatching { liveArticleClient.recordView(articleId) }
  }

  override suspend fun recordShare(articleId: String) {
    runCatching { liveArticleClient.recordShare(articleId) }
  }

  override suspend fun recordSourceClick(articleId: String) {
    runCatching { liveArticleClient.recordSourceClick(articleId) }
  }

  override suspend fun adjustCommentCount(articleId: String, delta: Int) {
    dao.adjustCommentCount(articleId, delta)
  }

  override suspend fun clearPersonalState() {
    dao.clearPersonalState()
  }

  override suspend fun searchRemotePage(
    query: String,
    language: Language,
    cursor: String?,
    topics: Set<String>,
    publisherIds: Set<String>
  ): RemoteArticlePage {
    val result = liveArticleClient.searchPage(query, language, cursor, topics, publisherIds)
    dao.upsertAll(result.articles)
    return RemoteArticlePage(
      articles = result.articles.map { it.toDomain(language) },
      nextCursor = result.nextCursor,
      hasMore = result.hasMore
    )
  }

  /**
   * A null cursor requests the first page, which replaces the language's cached rows and resets
   * its exhausted state.
   */
  private suspend fun synchronize(language: Language) = syncMutex.withLock {
    val result = liveArticleClient.fetchPage(
      language = language,
      cursor = null,
      topics = activeTopics,
      publisherIds = activePublisherIds
    )
    dao.replaceLanguage(language.code, result.articles)
    nextCursors[language] = result.nextCursor
    if (result.hasMore && result.nextCursor != null) exhaustedLanguages -= language else exhaustedLanguages += language
    feedPreferences.edit()
      .putInt(TOTAL_ARTICLE_COUNT_KEY, result.totalArticles)
      .apply()
  }

  private suspend fun initializeAcknowledgedWatermarkIfNeeded() {
    // Only runs when no valid watermark is stored, so an existing baseline is never replaced here.
    if (acknowledgedWatermark() != null) return
    liveArticleClient.fetchFeedUpdates(acknowledgedImportedAt = null).latestImportedAt?.let(::saveAcknowledgedWatermark)
  }

  private fun acknowledgedWatermark(): Instant? {
    val value = feedPreferences.getString(ACKNOWLEDGED_IMPORTED_AT_KEY, null) ?: return null
    // An unparseable stored value counts as absent, letting the next save overwrite it.
    return runCatching { Instant.parse(value) }.getOrNull()
  }

  private fun saveAcknowledgedWatermark(watermark: Instant) {
    val current = acknowledgedWatermark()
    // The watermark only moves forward: with 10:00 stored, saving 10:00 or 09:00 is ignored and
    // 10:05 is written.
    if (current != null && !watermark.isAfter(current)) return
    feedPreferences.edit().putString(ACKNOWLEDGED_IMPORTED_AT_KEY, watermark.toString()).apply()
  }

  private companion object {
    const val ACKNOWLEDGED_IMPORTED_AT_KEY = "acknowledged_imported_at"
    const val TOTAL_ARTICLE_COUNT_KEY = "total_article_count"
  }

  /**
   * The mapping the *MappingFlow classes call for each cached row.
   */
  internal fun toDomain(entity: CachedArticleEntity, requestedLanguage: Language): Article = entity.toDomain(requestedLanguage)

  /**
   * displayedLanguage is the language requested by the caller, while originalLanguage comes from
   * the stored code; the single topics column is passed to normalizeTopics as a one-element list.
   */
  private fun CachedArticleEntity.toDomain(requestedLanguage: Language): Article = Article(
    id = articleId,
    title = title,
    summary = summary,
    displayedLanguage = requestedLanguage,
    originalLanguage = Language.fromCode(originalLanguage),
    publisher = Publisher(publisherId, publisherName, publisherLogoUrl),
    publishedAt = Instant.ofEpochMilli(publishedAt),
    imageUrl = imageUrl,
    originalUrl = originalUrl,
    topics = normalizeTopics(listOf(topics)),
    author = author,
    likeCount = likeCount,
    commentCount = commentCount,
    saveCount = saveCount,
    isLiked = isLiked,
    isSaved = isSaved,
    isEmergency = isEmergency,
    blurImage = blurImage
  )
}
