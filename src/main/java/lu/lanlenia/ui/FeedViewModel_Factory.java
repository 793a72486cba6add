/*
 * Constructs FeedViewModel for Dagger from four stored providers: the article, user preferences,
 * guest access and auth repositories. Each get() asks every provider once and forwards the results
 * in constructor order to newInstance, which performs the construction. The two create overloads
 * accept either javax.inject or Dagger providers. The javax ones are wrapped with
 * Providers.asDaggerProvider, so the fields hold only Dagger providers.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.access.GuestAccessRepository;
import lu.lanlenia.data.auth.AuthRepository;
import lu.lanlenia.data.preferences.UserPreferencesRepository;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  /**
   * This provider is read once per get() call and its result is not cached here, so the provider's
   * own scope decides whether repositories are shared.
   */
  private final Provider<ArticleRepository> articleRepositoryProvider;

  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<GuestAccessRepository> guestAccessRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public FeedViewModel_Factory(Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.articleRepositoryProvider = articleRepositoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.guestAccessRepositoryProvider = guestAccessRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public FeedViewModel get() {
    // Each call yields a new FeedViewModel. The providers are queried left to right, starting with
    // the article repository.
    return newInstance(articleRepositoryProvider.get(), preferencesRepositoryProvider.get(), guestAccessRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static FeedViewModel_Factory create(
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider,
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    // Wraps each javax.inject provider individually before passing them to the constructor in the
    // same order.
    return new FeedViewModel_Factory(Providers.asDaggerProvider(articleRepositoryProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(guestAccessRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static FeedViewModel_Factory create(
      Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new FeedViewModel_Factory(articleRepositoryProvider, preferencesRepositoryProvider, guestAccessRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Builds the view model straight from dependencies the caller already holds, bypassing the
   * providers.
   */
  public static FeedViewModel newInstance(ArticleRepository articleRepository,
      UserPreferencesRepository preferencesRepository,
      GuestAccessRepository guestAccessRepository, AuthRepository authRepository) {
    return new FeedViewModel(articleRepository, preferencesRepository, guestAccessRepository, authRepository);
  }
}
