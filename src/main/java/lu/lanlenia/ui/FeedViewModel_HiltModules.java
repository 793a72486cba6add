/*
 * Registers FeedViewModel with Hilt. BindsModule binds it into the HiltViewModelMap under a lazy
 * class key, and KeyModule adds the same key with the value true to the HiltViewModelMap.KeySet
 * map. The private constructors prevent instantiation.
 */
package lu.lanlenia.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FeedViewModel_HiltModules {
  private FeedViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FeedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(FeedViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FeedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
