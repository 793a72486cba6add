/*
 * A JUnit rule that resets process-wide state before each Robolectric test and offers helpers to
 * seed it. before() restarts the backend stub, clears the three DataStores and then runs the
 * test's setUp block with the rule as receiver, so setUp can call onboarded, signedIn and client
 * directly. The companion keeps the stub and its port across tests in the JVM. after() only turns
 * the stub's unavailable flag off again.
 */
package lu.lanlenia

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.runBlocking
import lu.lanlenia.data.auth.AuthSession
import lu.lanlenia.data.auth.PersistentAuthRepository
import lu.lanlenia.data.local.LanleNiaDatabase
import lu.lanlenia.data.remote.LiveArticleClient
import lu.lanlenia.data.repository.RoomArticleRepository
import lu.lanlenia.domain.model.Language
import lu.lanlenia.data.access.guestAccessDataStore
import lu.lanlenia.data.auth.authDataStore
import lu.lanlenia.data.preferences.dataStore
import lu.lanlenia.stub.BackendStub
import org.junit.rules.ExternalResource

/**
 * Runs outside the activity rule: a fresh backend stand-in on this sandbox's port, and empty
 * DataStores (their delegates keep one instance per process, across Robolectric's tests).
 */
class AppTestRule(private val setUp: suspend AppTestRule.() -> Unit = {}) : ExternalResource() {
    // Assigned in before(); reading it earlier throws because it is lateinit.
    lateinit var backend: BackendStub

    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        backend = restartBackend()
        // runBlocking finishes clearing before setUp runs and before the test starts, so setUp
        // always seeds into empty stores.
        runBlocking {
            context.dataStore.edit { it.clear() }
            context.guestAccessDataStore.edit { it.clear() }
            context.authDataStore.edit { it.clear() }
            setUp()
        }
    }

    /** Onboarding done with these article languages and no topic or publisher filter. */
    suspend fun onboarded(vararg languages: Language) {
        context.dataStore.edit {
            it[booleanPreferencesKey("onboarding_complete")] = true
            // Codes are joined with commas, e.g. two languages with codes a and b are stored as
            // "a,b".
            it[stringPreferencesKey("article_languages")] = languages.joinToString(",") { language -> language.code }
        }
    }

    /** A user registered at the stand-in and signed in through the app's own repository. */
    suspend fun signedIn(email: String = "reader@lanlenia.invalid"): AuthSession {
        // Uses the app's real repository, so the session is stored where the app reads it; the
        // password is fixed for every test user.
        val auth = PersistentAuthRepository(context)
        auth.register("Reader", email, "password123")
        return auth.signInWithEmail(email, "password123")
    }

    /** The app's clients, as the app builds them, talking to the stand-in. */
    val client: LiveArticleClient get() = LiveArticleClient(context, PersistentAuthRepository(context))

    /** A fresh in-memory database and the app's repository over it. */
    fun repository(): Pair<LanleNiaDatabase, RoomArticleRepository> {
        // Every call builds a new in-memory database that the caller must close; main-thread
        // queries are allowed so tests can call the DAO directly.
        val database = Room.inMemoryDatabaseBuilder(context, LanleNiaDatabase::class.java).allowMainThreadQueries().build()
        return database to RoomArticleRepository(database.articleDao(), client, context)
    }

    /** The app's own database file, opened beside the app's instance to read what it stored. */
    fun <T> appDatabase(read: suspend (LanleNiaDatabase) -> T): T {
        // Opens the app's database file by name as a second instance; it is closed in finally even
        // when read throws.
        val database = Room.databaseBuilder(context, LanleNiaDatabase::class.java, "lanlenia.db").build()
        return try { runBlocking { read(database) } } finally { database.close() }
    }

    override fun after() {
        // Tests that switch the stub off leave it switched on again for whatever runs next.
        backend.unavailable = false
    }

    // Shared by every test in the JVM; restartBackend is @Synchronized so two rules cannot restart
    // the stub at once.
    companion object {
        private var current: BackendStub? = null
        private var port = 0

        /** One port per sandbox, read once by BuildConfig; each test gets a new stand-in on it. */
        @Synchronized
        fun restartBackend(): BackendStub {
            // The previous stub is stopped first so its port is free for the new one.
            current?.stop()
            val stub = BackendStub.fromFile().start(port)
            // On the first call port is 0, so the stub picks a free port, read back from the base
            // URL: a URL ending ":43210/" gives "43210/", then "43210" after trimEnd, then 43210.
            if (port == 0) {
                port = stub.baseUrl.substringAfterLast(':').trimEnd('/').toInt()
                // Set once; every later stub reuses the same port, so this base URL stays valid
                // for the whole run.
                System.setProperty("lanlenia.api.base.url", stub.baseUrl)
            }
            current = stub
            return stub
        }
    }
}
