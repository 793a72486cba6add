/*
 * Signs users in against a JSON HTTP API, keeps the resulting session in a preferences DataStore
 * and exposes it as a flow. Google and email sign-in both go through authenticate, which posts
 * with postJson on the IO dispatcher, builds an AuthSession from the reply and writes its fields
 * to the store. The session flow then re-emits from that store rather than from the reply.
 * Registration also posts through postJson but returns only the server's message and stores
 * nothing. Sign-out clears the store, so the flow emits null.
 */
package lu.lanlenia.data.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import lu.lanlenia.BuildConfig
import org.json.JSONObject

@Singleton
class PersistentAuthRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) : AuthRepository {
    /**
     * A store missing any of the four required keys emits null and counts as signed out, while
     * pictureUrl may be absent.
     */
    override val session: Flow<AuthSession?> = context.authDataStore.data.map { values ->
        val userId = values[Keys.userId] ?: return@map null
        val email = values[Keys.email] ?: return@map null
        val displayName = values[Keys.displayName] ?: return@map null
        val accessToken = values[Keys.accessToken] ?: return@map null
        AuthSession(
            userId = userId,
            email = email,
            displayName = displayName,
            pictureUrl = values[Keys.pictureUrl],
            accessToken = accessToken,
        )
    }

    override suspend fun signInWithGoogle(idToken: String): AuthSession {
        return authenticate(
            path = "/api/v1/auth/google",
            payload = JSONObject().put("idToken", idToken),
        )
    }

    /**
     * Only the email is trimmed, and the password is sent exactly as typed.
     */
    override suspend fun signInWithEmail(email: String, password: String): AuthSession {
        return authenticate(
            path = "/api/v1/auth/login",
            payload = JSONObject()
                .put("email", email.trim())
                .put("password", password),
        )
    }

    override suspend fun register(
        displayName: String,
        email: String,
        password: String,
    ): RegistrationResult = withContext(Dispatchers.IO) {
        val response = postJson(
            path = "/api/v1/auth/register",
            payload = JSONObject()
                .put("displayName", displayName.trim())
                .put("email", email.trim())
                .put("password", password),
        )
        // getString throws JSONException if a successful reply has no "message".
        RegistrationResult(response.getString("message"))
    }

    private suspend fun authenticate(path: String, payload: JSONObject): AuthSession = withContext(Dispatchers.IO) {
        val body = postJson(path = path, payload = payload)
        // A missing, blank or JSON-null pictureUrl becomes null, and the isNull check keeps a JSON
        // null from passing as text.
        AuthSession(
            userId = body.getString("id"),
            email = body.getString("email"),
            displayName = body.getString("displayName"),
            pictureUrl = body.optString("pictureUrl").takeIf { it.isNotBlank() && !body.isNull("pictureUrl") },
            accessToken = body.getString("accessToken"),
        ).also { session ->
            context.authDataStore.edit { values ->
                values[Keys.userId] = session.userId
                values[Keys.email] = session.email
                values[Keys.displayName] = session.displayName
                values[Keys.accessToken] = session.accessToken
                // Removing the key when there is no picture stops a picture from an earlier
                // session from surviving this sign-in.
                session.pictureUrl?.let { pictureUrl ->
                    values[Keys.pictureUrl] = pictureUrl
                } ?: values.remove(Keys.pictureUrl)
            }
        }
    }

    /**
     * Blocking network call, so callers run it inside Dispatchers.IO. Trailing slashes are trimmed
     * from the base URL so that the leading slash of path does not double.
     */
    private fun postJson(path: String, payload: JSONObject): JSONObject {
        val bytes = payload.toString().toByteArray(Charsets.UTF_8)
        val connection = (URI.create("${BuildConfig.API_BASE_URL.trimEnd('/')}$path")
            .toURL()
            .openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 20_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
            // The fixed length is the UTF-8 byte count, which can exceed the string length for
            // non-ASCII input.
            setFixedLengthStreamingMode(bytes.size)
        }
        try {
            connection.outputStream.use { it.write(bytes) }
            val stream = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (connection.responseCode !in 200..299) {
                // The message comes from "message", then "detail", then the fallback. An empty or
                // unparsable error body yields "Authentication failed.", including for
                // registration.
                throw IllegalStateException(
                    runCatching { JSONObject(body).let { it.optString("message").ifBlank { it.optString("detail") } } }
                        .getOrNull()
                        ?.takeIf { it.isNotBlank() }
                        ?: "Authentication failed.",
                )
            }
            // A 2xx body that is not a JSON object throws JSONException here.
            return JSONObject(body)
        } finally {
            // Runs after both success and thrown errors.
            connection.disconnect()
        }
    }

    override suspend fun signOut() {
        // Removes every key in the store.
        context.authDataStore.edit { values -> values.clear() }
    }

    private object Keys {
        val userId = stringPreferencesKey("user_id")
        val email = stringPreferencesKey("email")
        val displayName = stringPreferencesKey("display_name")
        val pictureUrl = stringPreferencesKey("picture_url")
        val accessToken = stringPreferencesKey("access_token")
    }
}
