package app.di;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import flipboard.app.FlipboardApplication;

/**
 * Builds the application component through componentManager and injects this application's fields
 * before onCreate continues.
 */
public abstract class InjectedApplicationBase extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          // The factory receives this application as the context for ApplicationContextModule.
          // ApplicationGraph is the part of AppComponent that builds while AppComponent's
          // collaborators are missing; it takes the same module.
          return new ApplicationGraph(new ApplicationContextModule(InjectedApplicationBase.this));
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  // Injects the application's members only once.
  protected void injectIfNeeded() {
    // The flag is set before injecting, so a re-entrant call during injection skips it.
    if (!injected) {
      injected = true;
      ((ApplicationInjector) generatedComponent()).inject((FlipboardApplication) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so fields are set before any subclass onCreate body
    // that calls super first.
    injectIfNeeded();
    super.onCreate();
  }
}
