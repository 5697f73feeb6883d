/*
 * Writes dependencies into a FlipboardApplication: each static method assigns one value to the
 * matching field of the given application, replacing any earlier value, with neither argument
 * checked.
 */
package app.di;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import flipboard.app.FlipboardApplication;
import flipboard.service.AppManager;

public final class ApplicationMembersInjector{
  public static void injectCallback(FlipboardApplication application,
      Function1<Application, Unit> callback) {
    application.callback = callback;
  }

  public static void injectAppManager(FlipboardApplication application,
      AppManager appManager) {
    application.appManager = appManager;
  }
}
