/*
 * Binds each repository interface to one concrete implementation as an application-wide singleton.
 * Consumers inject only the interfaces.
 */
package lu.lanlenia.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lu.lanlenia.data.access.DataStoreGuestAccessRepository
import lu.lanlenia.data.access.GuestAccessRepository
import lu.lanlenia.data.auth.AuthRepository
import lu.lanlenia.data.auth.PersistentAuthRepository
import lu.lanlenia.data.preferences.PreferencesRepository
import lu.lanlenia.data.preferences.UserPreferencesRepository
import lu.lanlenia.data.repository.RoomArticleRepository
import lu.lanlenia.domain.repository.ArticleRepository

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {
    @Binds
    @Singleton
    abstract fun bindArticleRepository(implementation: RoomArticleRepository): ArticleRepository

    @Binds
    @Singleton
    abstract fun bindGuestAccessRepository(implementation: DataStoreGuestAccessRepository): GuestAccessRepository

    @Binds
    @Singleton
    abstract fun bindAuthRepository(implementation: PersistentAuthRepository): AuthRepository

    /**
     * Here PreferencesRepository is the implementation and UserPreferencesRepository the interface
     * injected elsewhere.
     */
    @Binds
    @Singleton
    abstract fun bindPreferencesRepository(implementation: PreferencesRepository): UserPreferencesRepository
}
