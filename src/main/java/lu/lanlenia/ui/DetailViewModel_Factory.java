/*
 * Constructs DetailViewModel for Dagger from five providers: a SavedStateHandle, the article
 * repository, the user preferences repository, the guest access repository and the auth
 * repository. Each get() takes one value from every provider and passes them, in constructor
 * order, to newInstance, which performs the construction. The create overloads decide only how the
 * providers are stored. javax.inject providers are each wrapped with Providers.asDaggerProvider,
 * while Dagger providers are kept exactly as passed in. The factory itself keeps no instances, so
 * whether a repository is shared between view models depends on the providers it was given.
 */
package lu.lanlenia.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.access.GuestAccessRepository;
import lu.lanlenia.data.auth.AuthRepository;
import lu.lanlenia.data.preferences.UserPreferencesRepository;
import lu.lanlenia.domain.repository.ArticleRepository;

public final class DetailViewModel_Factory implements Factory<DetailViewModel> {
  /**
   * The SavedStateHandle is read through this provider on each get(), so each new DetailViewModel
   * receives whatever handle the provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ArticleRepository> articleRepositoryProvider;

  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  private final Provider<GuestAccessRepository> guestAccessRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.articleRepositoryProvider = articleRepositoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.guestAccessRepositoryProvider = guestAccessRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DetailViewModel get() {
    // Arguments are evaluated left to right. The SavedStateHandle is fetched first and the auth
    // repository last, and a new view model is created per call.
    return newInstance(savedStateHandleProvider.get(), articleRepositoryProvider.get(), preferencesRepositoryProvider.get(), guestAccessRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static DetailViewModel_Factory create(
      javax.inject.Provider<SavedStateHandle> savedStateHandleProvider,
      javax.inject.Provider<ArticleRepository> articleRepositoryProvider,
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      javax.inject.Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    // Adapts each of the five javax.inject providers separately, so callers holding either
    // provider type end up with the same kind of factory.
    return new DetailViewModel_Factory(Providers.asDaggerProvider(savedStateHandleProvider), Providers.asDaggerProvider(articleRepositoryProvider), Providers.asDaggerProvider(preferencesRepositoryProvider), Providers.asDaggerProvider(guestAccessRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static DetailViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ArticleRepository> articleRepositoryProvider,
      Provider<UserPreferencesRepository> preferencesRepositoryProvider,
      Provider<GuestAccessRepository> guestAccessRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DetailViewModel_Factory(savedStateHandleProvider, articleRepositoryProvider, preferencesRepositoryProvider, guestAccessRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds, with no provider
   * lookup. It is the single place where the constructor is invoked.
   */
  public static DetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ArticleRepository articleRepository, UserPreferencesRepository preferencesRepository,
      GuestAccessRepository guestAccessRepository, AuthRepository authRepository) {
    return new DetailViewModel(savedStateHandle, articleRepository, preferencesRepository, guestAccessRepository, authRepository);
  }
}
