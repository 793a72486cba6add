/*
 * Declares the Room database that holds the single cached_articles table at schema version 5 and
 * exposes its DAO. The companion holds hand-written migrations for each step from version 1 to 5.
 * Room picks migrations by their start and end versions, not by the order in which they are
 * declared. After the last step, the table's columns match CachedArticleEntity.
 */
package lu.lanlenia.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * With exportSchema set to false, Room writes no schema JSON file at build time.
 */
@Database(entities = [CachedArticleEntity::class], version = 5, exportSchema = false)
abstract class LanleNiaDatabase : RoomDatabase() {
    abstract fun articleDao(): ArticleDao

    companion object {
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The DEFAULT 0 gives existing rows a value. SQLite refuses to add a NOT NULL
                // column that has no default.
                database.execSQL("ALTER TABLE cached_articles ADD COLUMN is_read INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows where content_origin is NULL are kept, because comparing NULL with <> is
                // not true.
                database.execSQL("DELETE FROM cached_articles WHERE content_origin <> 'ORIGINAL'")
            }
        }

        // Recreates the table with a composite (article_id, language) primary key, copying the kept columns.
        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Column types and nullability mirror CachedArticleEntity, so Room's schema check
                // after the migration matches.
                database.execSQL(
                    """CREATE TABLE cached_articles_new (
    article_id TEXT NOT NULL,
    language TEXT NOT NULL,
    title TEXT NOT NULL,
    summary TEXT NOT NULL,
    original_language TEXT NOT NULL,
    publisher_id TEXT NOT NULL,
    publisher_name TEXT NOT NULL,
    publisher_logo_url TEXT,
    published_at INTEGER NOT NULL,
    image_url TEXT,
    original_url TEXT NOT NULL,
    topics TEXT NOT NULL,
    author TEXT,
    like_count INTEGER NOT NULL,
    comment_count INTEGER NOT NULL,
    save_count INTEGER NOT NULL,
    is_liked INTEGER NOT NULL,
    is_saved INTEGER NOT NULL,
    is_emergency INTEGER NOT NULL,
    is_read INTEGER NOT NULL,
    blur_image INTEGER NOT NULL,
    PRIMARY KEY(article_id, language)
)"""
                )
                // Each (article_id, language) pair must be unique in the old table. Otherwise this
                // insert breaks the new primary key and throws.
                database.execSQL(
                    """INSERT INTO cached_articles_new (
    article_id, language, title, summary, original_language,
    publisher_id, publisher_name, publisher_logo_url,
    published_at, image_url, original_url, topics, author,
    like_count, comment_count, save_count, is_liked, is_saved,
    is_emergency, is_read, blur_image
)
SELECT article_id, language, title, summary, original_language,
    publisher_id, publisher_name, publisher_logo_url,
    published_at, image_url, original_url, topics, author,
    like_count, comment_count, save_count, is_liked, is_saved,
    is_emergency, is_read, blur_image
FROM cached_articles"""
                )
                // The old table is dropped only after the copy has succeeded.
                database.execSQL("DROP TABLE cached_articles")
                // The rename gives the new table the name the entity expects.
                database.execSQL("ALTER TABLE cached_articles_new RENAME TO cached_articles")
            }
        }

        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get blur_image 0, which matches the entity's default of false.
                database.execSQL("ALTER TABLE cached_articles ADD COLUMN blur_image INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
