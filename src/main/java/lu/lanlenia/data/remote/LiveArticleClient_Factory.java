/*
 * Builds LiveArticleClient instances for Dagger from two stored providers, one for the Context and
 * one for the AuthRepository. Each get() pulls a value from both and hands them to newInstance.
 * Both create overloads end with Dagger providers in the fields, because the javax.inject overload
 * first wraps its providers with Providers.asDaggerProvider.
 */
package lu.lanlenia.data.remote;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.auth.AuthRepository;

public final class LiveArticleClient_Factory implements Factory<LiveArticleClient> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public LiveArticleClient_Factory(Provider<Context> contextProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public LiveArticleClient get() {
    // Each call constructs a new LiveArticleClient, using the context first and then the
    // repository that the providers return at that moment.
    return newInstance(contextProvider.get(), authRepositoryProvider.get());
  }

  public static LiveArticleClient_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new LiveArticleClient_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static LiveArticleClient_Factory create(Provider<Context> contextProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new LiveArticleClient_Factory(contextProvider, authRepositoryProvider);
  }

  public static LiveArticleClient newInstance(Context context, AuthRepository authRepository) {
    return new LiveArticleClient(context, authRepository);
  }
}
