/*
 * Provides the app's single Room database and its article DAO to Hilt's application-wide
 * component, so the DAO always comes from one shared database instance.
 */
package lu.lanlenia.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lu.lanlenia.data.local.ArticleDao
import lu.lanlenia.data.local.LanleNiaDatabase

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * Registered migrations handle the upgrades they cover; fallbackToDestructiveMigration makes
     * Room drop and recreate the tables, losing stored data, whenever no migration path exists.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): LanleNiaDatabase = Room
        .databaseBuilder(context, LanleNiaDatabase::class.java, "lanlenia.db")
        .addMigrations(
            LanleNiaDatabase.MIGRATION_1_2,
            LanleNiaDatabase.MIGRATION_2_3,
            LanleNiaDatabase.MIGRATION_3_4,
            LanleNiaDatabase.MIGRATION_4_5,
        )
        .fallbackToDestructiveMigration()
        .build()

    /**
     * Unscoped, so each injection asks the singleton database for its DAO again.
     */
    @Provides
    fun provideArticleDao(database: LanleNiaDatabase): ArticleDao = database.articleDao()
}
