/*
 * Builds SearchViewModel instances for Dagger. The factory holds one provider for each of four
 * dependencies: the article repository, user preferences, guest access and auth. On each get call
 * it asks every provider for a value and passes the four values to the view model's constructor.
 * The static create overloads accept either javax.inject or Dagger providers and produce an
 * identical factory. newInstance performs the construction itself, so it can be used without any
 * factory.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.access.GuestAccessRepository;
import lu.lanlenia.data.auth.AuthRepository;
import lu.lanlenia.data.preferences.UserPreferencesRepository;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * The fields are held as providers rather than values, so each dependency is resolved only when
   * get runs, not when the factory is built.
   */
  private final Provider<ArticleRepository> articleRepositoryProvider;

  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<GuestAccessRepository> guestAccessRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SearchViewModel_Factory(Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.articleRepositoryProvider = articleRepositoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.guestAccessRepositoryProvider = guestAccessRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // The providers are queried in constructor-argument order. Whether each call returns a shared
    // or a new object depends on the provider, not on this code.
    return newInstance(articleRepositoryProvider.get(), preferencesRepositoryProvider.get(), guestAccessRepositoryProvider.get(), authRepositoryProvider.get());
  }

  /**
   * Each javax.inject provider is adapted through Providers.asDaggerProvider before it is stored,
   * so both overloads fill the same Dagger provider fields.
   */
  public static SearchViewModel_Factory create(
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider,
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new SearchViewModel_Factory(Providers.asDaggerProvider(articleRepositoryProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(guestAccessRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static SearchViewModel_Factory create(
      Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SearchViewModel_Factory(articleRepositoryProvider, preferencesRepositoryProvider, guestAccessRepositoryProvider, authRepositoryProvider);
  }

  /**
   * The argument order must match SearchViewModel's constructor. Its repository and auth
   * parameters have distinct types, so a mismatch fails to compile.
   */
  public static SearchViewModel newInstance(ArticleRepository articleRepository,
      UserPreferencesRepository preferencesRepository,
      GuestAccessRepository guestAccessRepository, AuthRepository authRepository) {
    return new SearchViewModel(articleRepository, preferencesRepository, guestAccessRepository, authRepository);
  }
}
