/*
 * Builds OnboardingViewModel for Dagger from a single UserPreferencesRepository provider. get()
 * fetches the repository and passes it to newInstance, which calls the constructor. The
 * javax.inject create overload wraps its provider with Providers.asDaggerProvider, and the other
 * overload stores the provider as given.
 */
package lu.lanlenia.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.preferences.UserPreferencesRepository;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<UserPreferencesRepository> preferencesRepositoryProvider;

  public OnboardingViewModel_Factory(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Returns a new view model on each call, built with whatever repository the provider yields at
    // that moment.
    return newInstance(preferencesRepositoryProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      javax.inject.Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    return new OnboardingViewModel_Factory(Providers.asDaggerProvider(preferencesRepositoryProvider));
  }

  public static OnboardingViewModel_Factory create(
      Provider<UserPreferencesRepository> preferencesRepositoryProvider) {
    return new OnboardingViewModel_Factory(preferencesRepositoryProvider);
  }

  public static OnboardingViewModel newInstance(
      UserPreferencesRepository preferencesRepository) {
    return new OnboardingViewModel(preferencesRepository);
  }
}
