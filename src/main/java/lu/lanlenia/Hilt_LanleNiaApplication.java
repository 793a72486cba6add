/*
 * Builds the app's singleton Dagger component on first demand through an
 * ApplicationComponentManager and injects the application's own members from it. onCreate runs
 * injection, and the injected flag stops a repeated call from injecting twice. generatedComponent
 * delegates to the manager, so every caller shares the one component it creates.
 */
package lu.lanlenia;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of LanleNiaApplication, written by hand in the form hilt-compiler gives a
 * @HiltAndroidApp application. It names the Dagger component, so it is compiled in the Dagger pass.
 */
public abstract class Hilt_LanleNiaApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Runs when the manager first needs the component; the context module receives this
      // application as its context.
      return DaggerLanleNiaApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_LanleNiaApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so injected members are already set when the
    // superclass's startup code runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((LanleNiaApplication_GeneratedInjector) generatedComponent()).injectLanleNiaApplication(UnsafeCasts.<LanleNiaApplication>unsafeCast(this));
    }
  }
}
