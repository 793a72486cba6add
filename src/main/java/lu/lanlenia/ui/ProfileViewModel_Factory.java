/*
 * Constructs ProfileViewModel for Dagger from three providers: user preferences, auth and article
 * repositories. Each get() takes one value from each provider and passes them in constructor order
 * to newInstance, which performs the construction. javax.inject providers given to create are
 * wrapped with Providers.asDaggerProvider, and Dagger providers are stored unchanged.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.auth.AuthRepository;
import lu.lanlenia.data.preferences.UserPreferencesRepository;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ArticleRepository> articleRepositoryProvider;

  public ProfileViewModel_Factory(Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.articleRepositoryProvider = articleRepositoryProvider;
  }

  @Override
  public ProfileViewModel get() {
    // The order here is preferences, auth, articles, which matches the constructor rather than the
    // order of the imports. A new view model is created on each call.
    return newInstance(preferencesRepositoryProvider.get(), authRepositoryProvider.get(), articleRepositoryProvider.get());
  }

  public static ProfileViewModel_Factory create(
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider) {
    // Adapts each javax.inject provider separately, keeping the same argument order as the
    // constructor.
    return new ProfileViewModel_Factory(Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(articleRepositoryProvider));
  }

  public static ProfileViewModel_Factory create(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ArticleRepository> articleRepositoryProvider) {
    return new ProfileViewModel_Factory(preferencesRepositoryProvider, authRepositoryProvider, articleRepositoryProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds, with no provider
   * involved.
   */
  public static ProfileViewModel newInstance(UserPreferencesRepository preferencesRepository,
      AuthRepository authRepository, ArticleRepository articleRepository) {
    return new ProfileViewModel(preferencesRepository, authRepository, articleRepository);
  }
}
