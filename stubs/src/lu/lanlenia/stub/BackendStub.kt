/*
 * Answers every /api/v1 request through handle, which turns the unavailable flag into 503. Any
 * exception thrown while routing, such as a missing query parameter or malformed JSON, becomes
 * 400. handle then calls beforeAnswer outside the lock and writes the JSON. route and
 * importArticle share the instance lock, so the article list never changes in the middle of a
 * request. The like, save, view and share maps are concurrent, so a test can read them from its
 * own thread.
 */
package lu.lanlenia.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the app's news backend (the real one can't be had here), written from the app's two
 * callers, LiveArticleClient and PersistentAuthRepository. It serves the /api/v1 endpoints they call
 * on 127.0.0.1 with real in-memory state: articles (one row per id and language) loaded from a JSON
 * data file, cursor paging, language/topic/publisher filters, text search, import times, users and
 * bearer tokens, likes, saves, views and shares per user, comments with replies, reports and source
 * clicks. Start it alone with `main` (see the README).
 */
class BackendStub(data: JSONObject) {
    private class User(val id: String, val email: String, val displayName: String, val password: String)

    private val publishers = LinkedHashMap<String, JSONObject>()
    private val articles = mutableListOf<JSONObject>()
    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()
    /** Per article: the ids of the users who like or saved it, and its view and share counts. */
    val likes = ConcurrentHashMap<String, MutableSet<String>>()
    val saves = ConcurrentHashMap<String, MutableSet<String>>()
    val views = ConcurrentHashMap<String, Int>()
    val shares = ConcurrentHashMap<String, Int>()
    /** Every comment posted, in order; each names its article. */
    val comments = mutableListOf<JSONObject>()
    private var server: HttpServer? = null

    /** Reports as they were received: comment id, reason, details. */
    val reports = mutableListOf<Triple<String, String, String>>()

    /** Source clicks as they were received: article id and reader id. */
    val sourceClicks = mutableListOf<Pair<String, String>>()

    /** While true every request fails with 503, as an unreachable backend would. */
    @Volatile
    var unavailable = false

    /**
     * Runs with each request's path once its answer is computed and before it is sent; a test may
     * block here to slow one answer, which then tells the state from before the wait.
     */
    @Volatile
    var beforeAnswer: (String) -> Unit = {}

    init {
        val publisherList = data.getJSONArray("publishers")
        for (index in 0 until publisherList.length()) {
            val publisher = publisherList.getJSONObject(index)
            publishers[publisher.getString("id")] = publisher
        }
        val articleList = data.getJSONArray("articles")
        for (index in 0 until articleList.length()) importArticle(articleList.getJSONObject(index))
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /**
     * Adds one article row (an id in one language) as if the backend had just imported it; rows
     * without "importedAt" count as imported now.
     */
    @Synchronized
    fun importArticle(article: JSONObject) {
        if (!article.has("importedAt")) article.put("importedAt", Instant.now().toString())
        articles.removeAll { it.getString("id") == article.getString("id") && it.getString("language") == article.getString("language") }
        articles += article
    }

    fun start(port: Int = 0): BackendStub {
        val created = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        created.createContext("/api/v1/") { exchange -> handle(exchange) }
        // Requests run side by side, so one held by beforeAnswer doesn't hold up the others.
        created.executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
        created.start()
        server = created
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            if (unavailable) 503 to JSONObject().put("message", "The news service is unavailable.")
            else route(exchange)
        } catch (failure: Exception) {
            400 to JSONObject().put("message", failure.message ?: "Bad request.")
        }
        beforeAnswer(exchange.requestURI.rawPath)
        val bytes = body.toString().toByteArray(StandardCharsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun route(exchange: HttpExchange): Pair<Int, Any> {
        val path = exchange.requestURI.rawPath.removePrefix("/api/v1/").split("/").map { decode(it) }
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(tokens::get)
        val body = if (method == "POST") exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8) else ""
        fun signedIn(action: (User) -> Pair<Int, Any>): Pair<Int, Any> =
            user?.let(action) ?: (401 to JSONObject().put("message", "Sign in is required."))
        return when {
            path == listOf("feed", "all") -> 200 to page(rows(query, user), query, user)
            path == listOf("articles", "search") -> {
                val words = query.first("query").lowercase()
                200 to page(rows(query, user).filter { words in it.getString("title").lowercase() || words in it.getString("summary").lowercase() }, query, user)
            }
            path == listOf("feed", "updates") -> 200 to updates(query["after"]?.firstOrNull()?.let(Instant::parse))
            path == listOf("feed", "topics") -> 200 to JSONArray(articles.flatMap { topicsOf(it) }.distinct().sorted())
            path == listOf("feed", "publishers") -> 200 to JSONArray(publishers.values.toList())
            path == listOf("auth", "register") -> register(JSONObject(body))
            path == listOf("auth", "login") -> login(JSONObject(body))
            path == listOf("auth", "google") -> google(JSONObject(body))
            path.size == 3 && path[0] == "comments" && path[2] == "reports" -> signedIn {
                val report = JSONObject(body)
                reports += Triple(path[1], report.getString("reason"), report.optString("details"))
                201 to JSONObject().put("message", "Report received.")
            }
            path.size >= 2 && path[0] == "articles" -> article(path[1], path.drop(2).firstOrNull(), method, query, body, user, ::signedIn)
            else -> 404 to JSONObject().put("message", "No such endpoint.")
        }
    }

    private fun article(
        id: String,
        action: String?,
        method: String,
        query: Map<String, List<String>>,
        body: String,
        user: User?,
        signedIn: ((User) -> Pair<Int, Any>) -> Pair<Int, Any>,
    ): Pair<Int, Any> {
        val variants = articles.filter { it.getString("id") == id }
        if (variants.isEmpty()) return 404 to JSONObject().put("message", "Article not found.")
        return when (action) {
            null -> variants.firstOrNull { it.getString("language") == query.first("language") }
                ?.let { 200 to present(it, user) }
                ?: (404 to JSONObject().put("message", "Article not found in this language."))
            "like", "save" -> signedIn { signedInUser ->
                val set = (if (action == "like") likes else saves).getOrPut(id) { mutableSetOf() }
                if (method == "DELETE") set -= signedInUser.id else set += signedInUser.id
                200 to interaction(id, signedInUser)
            }
            "view", "share" -> signedIn { signedInUser ->
                val counter = if (action == "view") views else shares
                counter[id] = (counter[id] ?: 0) + 1
                200 to interaction(id, signedInUser)
            }
            "source-click" -> {
                sourceClicks += id to JSONObject(body).getString("readerId")
                200 to JSONObject().put("recorded", true)
            }
            "comments" -> if (method == "GET") {
                200 to JSONArray(comments.filter { it.getString("articleId") == id }.map { it.toClient() })
            } else signedIn { signedInUser ->
                val request = JSONObject(body)
                val text = request.getString("text").trim()
                if (text.isBlank()) return@signedIn 400 to JSONObject().put("message", "A comment needs text.")
                val comment = JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("articleId", id)
                    .put("parentCommentId", request.opt("parentCommentId") ?: JSONObject.NULL)
                    .put("text", text)
                    .put("likeCount", 0)
                    .put("createdAt", Instant.now().toString())
                    .put("author", JSONObject().put("id", signedInUser.id).put("displayName", signedInUser.displayName))
                comments += comment
                201 to comment.toClient()
            }
            else -> 404 to JSONObject().put("message", "No such endpoint.")
        }
    }

    private fun JSONObject.toClient(): JSONObject = JSONObject(toString()).apply { remove("articleId") }

    /** Rows of the requested language that pass the topic and publisher filters, newest first. */
    private fun rows(query: Map<String, List<String>>, user: User?): List<JSONObject> {
        val language = query.first("language")
        val topics = query["topics"].orEmpty().map { it.lowercase() }.toSet()
        val publisherIds = query["publisherIds"].orEmpty().toSet()
        return articles
            .filter { it.getString("language") == language }
            .filter { topics.isEmpty() || topicsOf(it).any { topic -> topic.lowercase() in topics } }
            .filter { publisherIds.isEmpty() || it.getString("publisherId") in publisherIds }
            .sortedWith(compareByDescending<JSONObject> { Instant.parse(it.getString("publishedAt")) }.thenBy { it.getString("id") })
    }

    /** The cursor is the offset of the page's first row. */
    private fun page(rows: List<JSONObject>, query: Map<String, List<String>>, user: User?): JSONObject {
        val limit = query["limit"]?.firstOrNull()?.toInt() ?: 20
        val offset = query["cursor"]?.firstOrNull()?.toInt() ?: 0
        val items = rows.drop(offset).take(limit)
        val hasMore = offset + items.size < rows.size
        return JSONObject()
            .put("items", JSONArray(items.map { present(it, user) }))
            .put("nextCursor", if (hasMore) (offset + items.size).toString() else JSONObject.NULL)
            .put("hasMore", hasMore)
            .put("totalArticles", rows.size)
    }

    private fun updates(after: Instant?): JSONObject {
        val imported = articles.groupBy { it.getString("id") }.mapValues { (_, rows) -> rows.minOf { Instant.parse(it.getString("importedAt")) } }
        return JSONObject()
            .put("totalArticles", imported.size)
            .put("newArticles", imported.values.count { after == null || it.isAfter(after) })
            .put("latestImportedAt", imported.values.maxOrNull()?.toString() ?: JSONObject.NULL)
    }

    private fun present(row: JSONObject, user: User?): JSONObject {
        val id = row.getString("id")
        val publisher = publishers.getValue(row.getString("publisherId"))
        return JSONObject()
            .put("id", id)
            .put("title", row.getString("title"))
            .put("summary", row.optString("summary"))
            .put("originalLanguage", row.optString("originalLanguage", row.getString("language")))
            .put("publisher", publisher)
            .put("publishedAt", row.getString("publishedAt"))
            .put("imageUrl", row.opt("imageUrl") ?: JSONObject.NULL)
            .put("originalUrl", row.getString("originalUrl"))
            .put("topics", JSONArray(topicsOf(row)))
            .put("author", row.opt("author") ?: JSONObject.NULL)
            .put("likeCount", likes[id].orEmpty().size)
            .put("commentCount", comments.count { it.getString("articleId") == id })
            .put("saveCount", saves[id].orEmpty().size)
            .put("liked", user != null && user.id in likes[id].orEmpty())
            .put("saved", user != null && user.id in saves[id].orEmpty())
            .put("emergency", row.optBoolean("emergency", false))
            .put("blurImage", row.optBoolean("blurImage", false))
    }

    private fun interaction(id: String, user: User) = JSONObject()
        .put("liked", user.id in likes[id].orEmpty())
        .put("saved", user.id in saves[id].orEmpty())
        .put("likeCount", likes[id].orEmpty().size)
        .put("saveCount", saves[id].orEmpty().size)
        .put("viewCount", views[id] ?: 0)
        .put("shareCount", shares[id] ?: 0)

    private fun register(request: JSONObject): Pair<Int, Any> {
        val email = request.getString("email").trim().lowercase()
        if (users.containsKey(email)) return 409 to JSONObject().put("message", "An account with this email already exists.")
        users[email] = User(UUID.randomUUID().toString(), email, request.getString("displayName").trim(), request.getString("password"))
        return 201 to JSONObject().put("message", "Your account is ready.")
    }

    private fun login(request: JSONObject): Pair<Int, Any> {
        val user = users[request.getString("email").trim().lowercase()]
        if (user == null || user.password != request.getString("password")) {
            // 400, not 401: the JDK's HttpURLConnection drops the body of a 401 to a streamed POST.
            return 400 to JSONObject().put("message", "Wrong email or password.")
        }
        return 200 to session(user)
    }

    /** Plain stand-in for a Google token check: any non-blank token names one account. */
    private fun google(request: JSONObject): Pair<Int, Any> {
        val token = request.getString("idToken").trim()
        if (token.isBlank()) return 400 to JSONObject().put("message", "Invalid Google token.")
        val email = "$token@google.invalid"
        val user = users.getOrPut(email) { User(UUID.randomUUID().toString(), email, token, "") }
        return 200 to session(user)
    }

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return JSONObject().put("id", user.id).put("email", user.email).put("displayName", user.displayName).put("accessToken", token)
    }

    private fun topicsOf(row: JSONObject): List<String> {
        val topics = row.optJSONArray("topics") ?: return emptyList()
        return (0 until topics.length()).map { topics.getString(it) }
    }

    private fun Map<String, List<String>>.first(name: String): String =
        this[name]?.firstOrNull() ?: throw IllegalArgumentException("Missing parameter $name.")

    private fun parseQuery(raw: String?): Map<String, List<String>> = raw.orEmpty()
        .split("&")
        .filter { it.isNotBlank() }
        .map { it.substringBefore("=").let(::decode) to decode(it.substringAfter("=", "")) }
        .groupBy({ it.first }, { it.second })

    private fun decode(value: String) = URLDecoder.decode(value, StandardCharsets.UTF_8)

    companion object {
        /** The data file that ships beside this source: a few articles, publishers and topics. */
        val DEFAULT_DATA: File = File("stubs/data/articles.json")

        fun fromFile(file: File = DEFAULT_DATA) = BackendStub(JSONObject(file.readText()))

        /**
         * Runs the stand-in alone. The port (default 8080) and the data file come from the
         * arguments or, under `mvn exec:java`, from the properties stub.port and stub.data.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0) ?: System.getProperty("stub.port", "8080")
            val data = args.getOrNull(1) ?: System.getProperty("stub.data")
            val stub = fromFile(data?.let(::File) ?: DEFAULT_DATA).start(port.toInt())
            println("Backend stand-in listening on ${stub.baseUrl}")
        }
    }
}
