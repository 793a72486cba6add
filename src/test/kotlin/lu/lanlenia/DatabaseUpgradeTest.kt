/*
 * Checks that DatabaseModule.provideDatabase takes a version 1 file to version 5. The test writes
 * the old table by hand with raw SQLite, inserts two rows that differ only in content_origin, and
 * sets the version before closing. Room therefore finds an existing schema to migrate instead of
 * creating one. Afterwards only the ORIGINAL row is expected in the feed, with its saved flag kept
 * and blurImage false.
 */
package lu.lanlenia

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lu.lanlenia.di.DatabaseModule
import lu.lanlenia.domain.model.Language
import lu.lanlenia.data.repository.RoomArticleRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun versionOneDatabaseReachesVersionFiveKeepingOriginalRows() {
        // Uses the same file name the app opens; the parent folder is created because it may not
        // exist in a fresh sandbox.
        val file = context.getDatabasePath("lanlenia.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                """CREATE TABLE cached_articles (article_id TEXT NOT NULL PRIMARY KEY, language TEXT NOT NULL,
                title TEXT NOT NULL, summary TEXT NOT NULL, original_language TEXT NOT NULL, content_origin TEXT NOT NULL,
                publisher_id TEXT NOT NULL, publisher_name TEXT NOT NULL, publisher_logo_url TEXT,
                published_at INTEGER NOT NULL, image_url TEXT, original_url TEXT NOT NULL, topics TEXT NOT NULL,
                author TEXT, like_count INTEGER NOT NULL, comment_count INTEGER NOT NULL, save_count INTEGER NOT NULL,
                is_liked INTEGER NOT NULL, is_saved INTEGER NOT NULL, is_emergency INTEGER NOT NULL)"""
            )
            // "kept" is stored as ORIGINAL and "dropped" as MACHINE_TRANSLATED; only the first is
            // expected to survive the migration.
            listOf("kept" to "ORIGINAL", "dropped" to "MACHINE_TRANSLATED").forEach { (id, origin) ->
                db.insert("cached_articles", null, ContentValues().apply {
                    put("article_id", id); put("language", "en"); put("title", "Title $id"); put("summary", "")
                    put("original_language", "en"); put("content_origin", origin); put("publisher_id", "p")
                    put("publisher_name", "Publisher"); put("published_at", 1_000L); put("original_url", "https://news.example.invalid/$id")
                    put("topics", "transport"); put("like_count", 3); put("comment_count", 1); put("save_count", 2)
                    put("is_liked", 0); put("is_saved", 1); put("is_emergency", 0)
                })
            }
            // Sets SQLite's user_version, which Room compares with its current version to choose
            // the migrations to run.
            db.version = 1
        }

        val database = DatabaseModule.provideDatabase(context)
        // first() takes the first emission of the English feed after the upgrade.
        val rows = runBlocking { database.articleDao().observeFeed("en").first() }

        assertEquals(5, database.openHelper.readableDatabase.version)
        assertEquals(listOf("kept"), rows.map { it.articleId })
        assertEquals(true, rows.single().isSaved)
        // blurImage has no column in the version 1 table, so its false value comes from the
        // migration.
        assertEquals(false, rows.single().blurImage)
        database.close()
    }
}
