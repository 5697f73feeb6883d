package app.di;

import android.app.Application;

import flipboard.app.FlipboardApplication;

/**
 * Builds the application component through componentManager and injects this application's fields
 * before onCreate continues.
 */
public abstract class InjectedApplicationBase extends Application implements mh.c_2 {
  private boolean injected = false;

  private final dagger.hilt.android.internal.managers.d_2 componentManager =
      new dagger.hilt.android.internal.managers.d_2(new dagger.hilt.android.internal.managers.e_2() {
        @Override
        public Object get() {
          // The factory receives this application as the context for kh.a_2.
          return AppComponent.builder()
              .applicationContextModule(new kh.a_2(InjectedApplicationBase.this))
              .build();
        }
      });

  @Override
  public final Object y() {
    return a().y();
  }

  public final dagger.hilt.android.internal.managers.d_2 a() {
    return componentManager;
  }

  // Injects the application's members only once.
  protected void injectIfNeeded() {
    // The flag is set before injecting, so a re-entrant call during injection skips it.
    if (!injected) {
      injected = true;
      ((ApplicationInjector) y()).injectApplication((FlipboardApplication) mh.e_2.a(this));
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
