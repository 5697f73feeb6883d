package app.di;

import android.app.Application;

import fl.l0_2;

import flipboard.app.FlipboardApplication;
import flipboard.service.AppManager;

/**
 * Plain field setters; each call overwrites the previous value without any check.
 */
public final class ApplicationMembersInjector{
  public static void injectCallback(FlipboardApplication application,
      rl.l_2<Application, l0_2> callback) {
    // Replaces any callback already assigned.
    application.callback = callback;
  }

  public static void injectAppManager(FlipboardApplication application,
      AppManager appManager) {
    application.appManager = appManager;
  }
}
