/*
 * Builds RootViewModel for Dagger from one UserPreferencesRepository provider. get() fetches the
 * repository and hands it to newInstance, which calls the constructor. The javax.inject create
 * overload wraps its provider with Providers.asDaggerProvider, and the other overload stores it as
 * is.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.preferences.UserPreferencesRepository;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  public RootViewModel_Factory(Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public RootViewModel get() {
    // Creates a new RootViewModel per call, using whatever repository the provider returns at that
    // moment.
    return newInstance(preferencesRepositoryProvider.get());
  }

  public static RootViewModel_Factory create(
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    return new RootViewModel_Factory(Providers.asDaggerProvider(preferencesRepositoryProvider));
  }

  public static RootViewModel_Factory create(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    return new RootViewModel_Factory(preferencesRepositoryProvider);
  }

  public static RootViewModel newInstance(UserPreferencesRepository preferencesRepository) {
    return new RootViewModel(preferencesRepository);
  }
}
