/*
 * Builds SavedViewModel instances for Dagger. The factory keeps one provider for each of its three
 * dependencies. On each get call it asks every provider for a value and passes the three values to
 * the view model's constructor. Both static create overloads produce the same factory from either
 * provider type. newInstance performs the construction itself, so code that already has the
 * dependencies can call it without a factory.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.auth.AuthRepository;
import lu.lanlenia.data.preferences.UserPreferencesRepository;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class SavedViewModel_Factory implements Factory<SavedViewModel> {
  private final Provider<ArticleRepository> articleRepositoryProvider;

  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SavedViewModel_Factory(Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.articleRepositoryProvider = articleRepositoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SavedViewModel get() {
    // The providers are queried in constructor-argument order. Whether each call returns a shared
    // object or a new one is decided by the provider, not by this factory.
    return newInstance(articleRepositoryProvider.get(), preferencesRepositoryProvider.get(), authRepositoryProvider.get());
  }

  /**
   * Each javax.inject provider is wrapped with Providers.asDaggerProvider, so this overload ends
   * up storing the same field types as the other create overload.
   */
  public static SavedViewModel_Factory create(
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider,
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new SavedViewModel_Factory(Providers.asDaggerProvider(articleRepositoryProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static SavedViewModel_Factory create(
      Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SavedViewModel_Factory(articleRepositoryProvider, preferencesRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Takes dependencies that are already resolved, so calling it bypasses the providers entirely.
   */
  public static SavedViewModel newInstance(ArticleRepository articleRepository,
      UserPreferencesRepository preferencesRepository, AuthRepository authRepository) {
    return new SavedViewModel(articleRepository, preferencesRepository, authRepository);
  }
}
