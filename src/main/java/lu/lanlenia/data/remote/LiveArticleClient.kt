/*
 * Talks to the backend's JSON HTTP API for feed pages, single articles, search, topics,
 * publishers, comments, reports and per-article interactions, and turns the replies into cached
 * article entities and domain models. Each public call moves to the IO dispatcher and reads the
 * current session's access token once. It then builds a path with URL-encoded parameters and goes
 * through openConnection, then requireSuccess, then a JSON parse. Every request carries the
 * device-wide readerId header, and the bearer token is added whenever a session exists. Write
 * calls for comments, reports and likes, saves, views and shares refuse to run without a token,
 * while feed reads and source clicks also work anonymously.
 */
package lu.lanlenia.data.remote

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import lu.lanlenia.BuildConfig
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.local.CachedArticleEntity
import lu.lanlenia.domain.model.AppComment
import lu.lanlenia.domain.model.Language
import lu.lanlenia.domain.model.Publisher
import org.json.JSONArray
import org.json.JSONObject

/**
 * One shared instance per application graph, so readerId is read or created only once per process.
 */
@Singleton
class LiveArticleClient @Inject constructor(
    @ApplicationContext context: Context,
    private val authRepository: AuthRepository,
) {
    private val baseUrl = BuildConfig.API_BASE_URL.trimEnd('/')
    /**
     * Anonymous device identity: a stored value is reused, otherwise a random UUID is generated
     * and written back asynchronously with apply, so later launches send the same id. It goes out
     * as the X-Reader-Id header on every request and in the source-click body.
     */
    private val readerId: String = context
        .getSharedPreferences("lanlenia_reader", Context.MODE_PRIVATE)
        .getString(READER_ID_KEY, null)
        ?: UUID.randomUUID().toString().also { newId ->
            context.getSharedPreferences("lanlenia_reader", Context.MODE_PRIVATE)
                .edit()
                .putString(READER_ID_KEY, newId)
                .apply()
        }

    /**
     * Walks every feed page by cursor until the server reports no more pages, using one token for
     * the whole walk. onFirstPage runs once, only when the first page is non-empty, and before any
     * merging, so a caller can show early results. Articles are keyed by articleId: a duplicate on
     * a later page replaces the stored value but keeps the position where the id first appeared.
     */
    suspend fun fetchAll(
        language: Language,
        onFirstPage: suspend (List<CachedArticleEntity>) -> Unit = {},
    ): FeedSyncResult = withContext(Dispatchers.IO) {
        val byId = LinkedHashMap<String, CachedArticleEntity>()
        val seenCursors = mutableSetOf<String>()
        var cursor: String? = null
        var pageNumber = 0
        var totalArticles = 0
        val accessToken = authRepository.session.first()?.accessToken

        do {
            val response = requestJson(
                "/api/v1/feed/all?language=${language.code}&limit=$PAGE_SIZE" +
                    cursor?.let { "&cursor=${URLEncoder.encode(it, StandardCharsets.UTF_8.name())}" }.orEmpty(),
                accessToken,
            )
            // Starts at 0 and keeps the last reported count when a page omits the field, so one
            // page without the field does not reset it.
            totalArticles = response.optInt("totalArticles", totalArticles)
            val items = response.getJSONArray("items")
            val pageArticles = buildList {
                for (index in 0 until items.length()) {
                    add(toCachedArticle(items.getJSONObject(index), language))
                }
            }
            // For example, a first page of 50 items triggers the callback, while an empty first
            // page or a second page never does.
            if (pageNumber == 0 && pageArticles.isNotEmpty()) {
                onFirstPage(pageArticles)
            }
            pageArticles.forEach { byId[it.articleId] = it }
            pageNumber += 1
            val hasMore = response.optBoolean("hasMore", false)
            // A cursor that was already seen is treated as missing so pagination cannot loop forever.
            cursor = response.nullableString("nextCursor")
                ?.takeIf { seenCursors.add(it) }
            // For example, if page 3 returns cursor "abc", which page 1 already returned, the
            // takeIf above yields null and this throws IllegalStateException instead of returning
            // a partial list. A missing or blank cursor throws the same way.
            if (hasMore && cursor == null) {
                error("The feed returned an invalid pagination cursor.")
            }
        } while (hasMore)

        // The list follows the order in which each id first appeared across pages.
        FeedSyncResult(byId.values.toList(), totalArticles)
    }

    /**
     * Unfiltered first page only; the cursor and hasMore flags are discarded.
     */
    suspend fun fetchFirstPage(language: Language): List<CachedArticleEntity> =
        fetchPage(language, null).articles

    /**
     * Fetches one page with optional filters. Each topic and publisher id becomes its own repeated
     * query parameter, sorted so the same sets always produce the same URL.
     */
    suspend fun fetchPage(
        language: Language,
        cursor: String?,
        topics: Set<String> = emptySet(),
        publisherIds: Set<String> = emptySet(),
    ): FeedPage = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val cursorParam = cursor?.let {
            "&cursor=${URLEncoder.encode(it, StandardCharsets.UTF_8.name())}"
        }.orEmpty()
        val filterParams = buildString {
            topics.sorted().forEach { topic ->
                append("&topics=${URLEncoder.encode(topic, StandardCharsets.UTF_8.name())}")
            }
            publisherIds.sorted().forEach { publisherId ->
                append("&publisherIds=${URLEncoder.encode(publisherId, StandardCharsets.UTF_8.name())}")
            }
        }
        val response = requestJson(
            "/api/v1/feed/all?language=${language.code}&limit=$PAGE_SIZE$cursorParam$filterParams",
            accessToken,
        )
        val items = response.getJSONArray("items")
        val articles = buildList {
            for (index in 0 until items.length()) add(toCachedArticle(items.getJSONObject(index), language))
        }
        FeedPage(
            articles = articles,
            nextCursor = response.nullableString("nextCursor"),
            hasMore = response.optBoolean("hasMore", false),
            totalArticles = response.optInt("totalArticles", articles.size),
        )
    }

    /**
     * Requests a single item because only the totalArticles field is read; a missing field gives
     * 0.
     */
    suspend fun fetchTotalArticleCount(language: Language): Int = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        requestJson("/api/v1/feed/all?language=${language.code}&limit=1", accessToken)
            .optInt("totalArticles", 0)
    }

    /**
     * Uses shorter 8-second timeouts that overwrite the 15/30-second defaults from openConnection.
     * They must be set before requireSuccess first touches responseCode, because that opens the
     * connection. Success and failure are both logged with duration, and failures are rethrown
     * unchanged.
     */
    suspend fun fetchArticle(articleId: String, language: Language): CachedArticleEntity =
        withContext(Dispatchers.IO) {
            val startedAt = System.nanoTime()
            val accessToken = authRepository.session.first()?.accessToken
            val connection = openConnection(
                path = "/api/v1/articles/${encodePathSegment(articleId)}?language=${language.code}",
                accessToken = accessToken,
            )
            connection.requestMethod = "GET"
            connection.connectTimeout = DETAIL_TIMEOUT_MS
            connection.readTimeout = DETAIL_TIMEOUT_MS
            try {
                val body = requireSuccess(connection)
                val article = toCachedArticle(JSONObject(body), language)
                Log.i(
                    DETAIL_LOG_TAG,
                    "publisher=${article.publisherName} url=${article.originalUrl} " +
                        "status=${connection.responseCode} strategy=stored-rss-api " +
                        "durationMs=${elapsedMillis(startedAt)}",
                )
                article
            } catch (failure: Throwable) {
                // Reading responseCode can itself throw when the connection never completed, so it
                // is wrapped, and -1 marks an unknown status in the log.
                val status = runCatching { connection.responseCode }.getOrDefault(-1)
                Log.w(
                    DETAIL_LOG_TAG,
                    "articleId=$articleId status=$status strategy=stored-rss-api " +
                        "durationMs=${elapsedMillis(startedAt)} failure=${failure::class.java.simpleName}",
                )
                throw failure
            } finally {
                connection.disconnect()
            }
        }

    /**
     * A null acknowledgement omits the after parameter. Otherwise Instant.toString gives an
     * ISO-8601 value, and latestImportedAt is read back with Instant.parse, which throws on a
     * malformed string.
     */
    suspend fun fetchFeedUpdates(acknowledgedImportedAt: Instant?): FeedUpdateStatus =
        withContext(Dispatchers.IO) {
            val accessToken = authRepository.session.first()?.accessToken
            val parameters = acknowledgedImportedAt
                ?.let { "?after=${URLEncoder.encode(it.toString(), StandardCharsets.UTF_8.name())}" }
                .orEmpty()
            val response = requestJson("/api/v1/feed/updates$parameters", accessToken)
            FeedUpdateStatus(
                totalArticles = response.optLong("totalArticles", 0),
                newArticles = response.optLong("newArticles", 0),
                latestImportedAt = response.nullableString("latestImportedAt")
                    ?.let(Instant::parse),
            )
        }

    /**
     * Normalises topic labels by trimming and dropping leading hashes, so "  #Politics " becomes
     * "Politics" and "#" alone becomes blank and is skipped. Duplicates are removed
     * case-insensitively, keeping the first spelling seen.
     */
    suspend fun fetchTopics(): List<String> = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val topics = requestJsonArray("/api/v1/feed/topics", accessToken)
        buildList {
            for (index in 0 until topics.length()) {
                val value = topics.optString(index)
                    .trim()
                    .trimStart('#')
                    .trim()
                if (value.isNotBlank()) add(value)
            }
        }.distinctBy { it.lowercase() }
    }

    /**
     * getString throws when an entry lacks id or name, which fails the whole call rather than
     * skipping that publisher.
     */
    suspend fun fetchPublishers(): List<Publisher> = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val publishers = requestJsonArray("/api/v1/feed/publishers", accessToken)
        buildList {
            for (index in 0 until publishers.length()) {
                val publisher = publishers.getJSONObject(index)
                add(
                    Publisher(
                        id = publisher.getString("id"),
                        name = publisher.getString("name"),
                        logoUrl = publisher.nullableString("logoUrl"),
                    ),
                )
            }
        }
    }

    /**
     * Same page shape and filter ordering as fetchPage, but against the search endpoint with the
     * query form-encoded. A "+" for a space is valid in a query string.
     */
    suspend fun searchPage(
        query: String,
        language: Language,
        cursor: String?,
        topics: Set<String>,
        publisherIds: Set<String>,
    ): FeedPage = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val parameters = buildString {
            append("?query=").append(URLEncoder.encode(query, StandardCharsets.UTF_8.name()))
            append("&language=").append(language.code)
            append("&limit=").append(PAGE_SIZE)
            cursor?.let { append("&cursor=").append(URLEncoder.encode(it, StandardCharsets.UTF_8.name())) }
            topics.sorted().forEach { append("&topics=").append(URLEncoder.encode(it, StandardCharsets.UTF_8.name())) }
            publisherIds.sorted().forEach { append("&publisherIds=").append(URLEncoder.encode(it, StandardCharsets.UTF_8.name())) }
        }
        val response = requestJson("/api/v1/articles/search$parameters", accessToken)
        val items = response.getJSONArray("items")
        val articles = buildList {
            for (index in 0 until items.length()) add(toCachedArticle(items.getJSONObject(index), language))
        }
        FeedPage(
            articles = articles,
            nextCursor = response.nullableString("nextCursor"),
            hasMore = response.optBoolean("hasMore", false),
            totalArticles = response.optInt("totalArticles", articles.size),
        )
    }

    /**
     * Works without sign-in because the token is optional and the body only carries readerId. It
     * returns the raw response body text.
     */
    suspend fun recordSourceClick(articleId: String): String = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val encodedPayload = JSONObject().put("readerId", readerId).toString()
            .toByteArray(StandardCharsets.UTF_8)
        val connection = openConnection(
            path = "/api/v1/articles/${encodePathSegment(articleId)}/source-click",
            accessToken = accessToken,
        )
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // Fixed-length streaming needs the byte count, which is why the payload is encoded to
        // UTF-8 bytes before this call.
        connection.setFixedLengthStreamingMode(encodedPayload.size)
        try {
            // The body has to be fully written before requireSuccess reads the response code.
            connection.outputStream.use { it.write(encodedPayload) }
            requireSuccess(connection)
        } finally {
            connection.disconnect()
        }
    }

    suspend fun fetchComments(articleId: String): List<AppComment> = withContext(Dispatchers.IO) {
        val accessToken = authRepository.session.first()?.accessToken
        val path = "/api/v1/articles/${encodePathSegment(articleId)}/comments"
        val comments = requestJsonArray(path, accessToken)
        buildList {
            for (index in 0 until comments.length()) {
                val comment = comments.getJSONObject(index)
                val author = comment.getJSONObject("author")
                add(
                    AppComment(
                        id = comment.getString("id"),
                        parentCommentId = comment.nullableString("parentCommentId"),
                        text = comment.getString("text"),
                        likeCount = comment.optLong("likeCount", 0),
                        createdAt = Instant.parse(comment.getString("createdAt")),
                        authorId = author.getString("id"),
                        authorName = author.getString("displayName"),
                    ),
                )
            }
        }
    }

    /**
     * Fails with IllegalArgumentException("Sign in is required.") before any network work when
     * there is no session. The text is trimmed, parentCommentId is sent only for replies, and the
     * created comment is parsed from the response.
     */
    suspend fun postComment(
        articleId: String,
        text: String,
        parentCommentId: String?,
    ): AppComment = withContext(Dispatchers.IO) {
        val accessToken = requireNotNull(authRepository.session.first()?.accessToken) { "Sign in is required." }
        val payload = JSONObject().put("text", text.trim())
        if (parentCommentId != null) payload.put("parentCommentId", parentCommentId)
        val encodedPayload = payload.toString().toByteArray(StandardCharsets.UTF_8)
        val connection = openConnection(
            path = "/api/v1/articles/${encodePathSegment(articleId)}/comments",
            accessToken = accessToken,
        )
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setFixedLengthStreamingMode(encodedPayload.size)
        try {
            connection.outputStream.use { it.write(encodedPayload) }
            toAppComment(JSONObject(requireSuccess(connection)))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Requires sign-in. details is trimmed and then cut to at most 2,000 characters, while reason
     * is sent unchanged. It returns the raw response body.
     */
    suspend fun reportComment(commentId: String, reason: String, details: String): String =
        withContext(Dispatchers.IO) {
            val accessToken = requireNotNull(authRepository.session.first()?.accessToken) { "Sign in is required." }
            val encodedPayload = JSONObject()
                .put("reason", reason)
                .put("details", details.trim().take(2_000))
                .toString()
                .toByteArray(StandardCharsets.UTF_8)
            val connection = openConnection(
                path = "/api/v1/comments/${encodePathSegment(commentId)}/reports",
                accessToken = accessToken,
            )
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setFixedLengthStreamingMode(encodedPayload.size)
            try {
                connection.outputStream.use { it.write(encodedPayload) }
                requireSuccess(connection)
            } finally {
                connection.disconnect()
            }
        }

    /**
     * Liking and unliking share one path and differ only by verb: POST adds and DELETE removes.
     */
    suspend fun setLiked(articleId: String, liked: Boolean): ArticleInteractionState =
        mutateArticle(articleId, "like", if (liked) "POST" else "DELETE")

    suspend fun setSaved(articleId: String, saved: Boolean): ArticleInteractionState =
        mutateArticle(articleId, "save", if (saved) "POST" else "DELETE")

    suspend fun recordView(articleId: String): ArticleInteractionState =
        mutateArticle(articleId, "view", "POST")

    suspend fun recordShare(articleId: String): ArticleInteractionState =
        mutateArticle(articleId, "share", "POST")

    /**
     * Shared path for interaction calls; requires sign-in and sends no body. Any flag or counter
     * missing from the reply defaults to false or 0.
     */
    private suspend fun mutateArticle(
        articleId: String,
        action: String,
        method: String,
    ): ArticleInteractionState = withContext(Dispatchers.IO) {
        val accessToken = requireNotNull(authRepository.session.first()?.accessToken) { "Sign in is required." }
        val connection = openConnection(
            path = "/api/v1/articles/${encodePathSegment(articleId)}/$action",
            accessToken = accessToken,
        )
        connection.requestMethod = method
        try {
            val response = JSONObject(requireSuccess(connection))
            ArticleInteractionState(
                liked = response.optBoolean("liked", false),
                saved = response.optBoolean("saved", false),
                likeCount = response.optLong("likeCount", 0),
                saveCount = response.optLong("saveCount", 0),
                viewCount = response.optLong("viewCount", 0),
                shareCount = response.optLong("shareCount", 0),
            )
        } finally {
            connection.disconnect()
        }
    }

    /**
     * GET helper that returns the parsed object. disconnect runs in finally, so the connection is
     * released even when requireSuccess or parsing throws.
     */
    private fun requestJson(path: String, accessToken: String? = null): JSONObject {
        val connection = openConnection(path, accessToken)
        connection.requestMethod = "GET"
        return try {
            JSONObject(requireSuccess(connection))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Same as requestJson for endpoints whose top-level JSON is an array.
     */
    private fun requestJsonArray(path: String, accessToken: String? = null): JSONArray {
        val connection = openConnection(path, accessToken)
        connection.requestMethod = "GET"
        return try {
            JSONArray(requireSuccess(connection))
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Only prepares the request and does not connect. URI.create rejects illegal characters, which
     * is why callers encode every path segment and query value first. Callers may still change the
     * method and timeouts before the first response access.
     */
    private fun openConnection(path: String, accessToken: String? = null): HttpURLConnection {
        val connection = URI.create("$baseUrl$path").toURL().openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("X-Reader-Id", readerId)
        if (accessToken != null) connection.setRequestProperty("Authorization", "Bearer $accessToken")
        return connection
    }

    /**
     * Reads the body from inputStream on 2xx and from errorStream otherwise; a null error stream
     * gives an empty body. On failure, a 404 with {"message":"Article not found"} throws
     * IllegalStateException("Article not found"), while a 502 with an HTML body throws "Backend
     * request failed with HTTP 502."
     */
    private fun requireSuccess(connection: HttpURLConnection): String {
        val stream = if (connection.responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        val body = stream?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()
        if (connection.responseCode !in 200..299) {
            val backendMessage = runCatching { JSONObject(body).optString("message") }
                .getOrNull()
                ?.takeIf(String::isNotBlank)
            error(backendMessage ?: "Backend request failed with HTTP ${connection.responseCode}.")
        }
        return body
    }

    /**
     * Maps one article JSON object. The language field is always the requested language, and
     * originalLanguage falls back to it. Blank topic entries are dropped and the rest are joined
     * with commas, so ["war","","eu"] becomes "war,eu". Missing id, publisher, publisher id or
     * publishedAt throws, and publishedAt is stored as epoch milliseconds.
     */
    private fun toCachedArticle(json: JSONObject, requestedLanguage: Language): CachedArticleEntity {
        val publisher = json.getJSONObject("publisher")
        val topics = json.optJSONArray("topics")?.let { stored ->
            buildList {
                for (index in 0 until stored.length()) {
                    stored.optString(index).takeIf(String::isNotBlank)?.let(::add)
                }
            }
        }.orEmpty()
        return CachedArticleEntity(
            articleId = json.getString("id"),
            language = requestedLanguage.code,
            title = json.nullableString("title").orEmpty(),
            summary = json.nullableString("summary").orEmpty(),
            originalLanguage = json.nullableString("originalLanguage") ?: requestedLanguage.code,
            publisherId = publisher.getString("id"),
            publisherName = publisher.nullableString("name").orEmpty(),
            publisherLogoUrl = publisher.nullableString("logoUrl"),
            publishedAt = Instant.parse(json.getString("publishedAt")).toEpochMilli(),
            imageUrl = json.nullableString("imageUrl"),
            originalUrl = json.nullableString("originalUrl").orEmpty(),
            topics = topics.joinToString(","),
            author = json.nullableString("author"),
            likeCount = json.optLong("likeCount", 0),
            commentCount = json.optLong("commentCount", 0),
            saveCount = json.optLong("saveCount", 0),
            isLiked = json.optBoolean("liked", false),
            isSaved = json.optBoolean("saved", false),
            isEmergency = json.optBoolean("emergency", false),
            blurImage = json.optBoolean("blurImage", false),
        )
    }

    /**
     * Returns null for an absent key, an explicit JSON null or a blank value. The isNull check
     * runs first so a JSON null is never read as text.
     */
    private fun JSONObject.nullableString(name: String): String? =
        isNull(name).takeIf { !it }?.let { optString(name).takeIf(String::isNotBlank) }

    /**
     * Same field mapping as the comment list uses; createdAt must be an ISO-8601 instant or
     * Instant.parse throws.
     */
    private fun toAppComment(json: JSONObject): AppComment {
        val author = json.getJSONObject("author")
        return AppComment(
            id = json.getString("id"),
            parentCommentId = json.nullableString("parentCommentId"),
            text = json.getString("text"),
            likeCount = json.optLong("likeCount", 0),
            createdAt = Instant.parse(json.getString("createdAt")),
            authorId = author.getString("id"),
            authorName = author.getString("displayName"),
        )
    }

    /**
     * Matches the exact, case-sensitive constant name; null or an unknown name yields the default.
     */
    private inline fun <reified T : Enum<T>> enumValueOrDefault(value: String?, default: T): T =
        value?.let { stored -> runCatching { enumValueOf<T>(stored) }.getOrNull() } ?: default

    /**
     * URLEncoder does form encoding, where a space becomes "+", which a path would read as a
     * literal plus, so it is swapped for %20. For example, "a b/c" becomes "a%20b%2Fc"; a real "+"
     * in the input is already %2B and is left untouched.
     */
    private fun encodePathSegment(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20")

    private companion object {
        // Timeouts are in milliseconds, as HttpURLConnection expects.
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
        const val DETAIL_TIMEOUT_MS = 8_000
        // Items requested per page; the server may return fewer.
        const val PAGE_SIZE = 50
        const val DETAIL_LOG_TAG = "ArticleDetails"
        const val READER_ID_KEY = "anonymous_reader_id"

        // nanoTime is monotonic, so wall-clock changes do not skew the result, and integer
        // division truncates, so 8.9 ms is logged as 8.
        fun elapsedMillis(startedAtNanos: Long): Long =
            (System.nanoTime() - startedAtNanos) / 1_000_000
    }
}
