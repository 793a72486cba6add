/*
 * Registers SavedViewModel with Hilt's view model maps. KeyModule adds its class as a key to the
 * key set, and BindsModule maps that same class key to the SavedViewModel instance, exposed as a
 * ViewModel.
 */
package lu.lanlenia.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SavedViewModel_HiltModules {
  private SavedViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SavedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SavedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SavedViewModel vm);
  }
}
