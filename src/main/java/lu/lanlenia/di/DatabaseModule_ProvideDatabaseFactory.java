/*
 * Adapts DatabaseModule's provideDatabase to Dagger's Factory interface for LanleNiaDatabase. Each
 * get asks the context provider for a context and passes it to the static provideDatabase, which
 * calls the module's singleton INSTANCE and rejects a null result. One create overload takes a
 * javax.inject provider and wraps it; the other takes a Dagger provider as is.
 */
package lu.lanlenia.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import lu.lanlenia.data.local.LanleNiaDatabase;

/**
 * Supplies the database that DatabaseModule builds from the application context. Written by hand:
 * dagger-compiler makes no factory for a Kotlin object module it reads from the class path.
 */
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<LanleNiaDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LanleNiaDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(
      javax.inject.Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static LanleNiaDatabase provideDatabase(Context context) {
    // Throws if the module returns null, because a provides method may not supply null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
