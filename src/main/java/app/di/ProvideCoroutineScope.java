/*
 * Supplies the CrashLogger from AppProviders.INSTANCE.errorLogger(), failing through
 * checkNotNullFromProvides if it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import logging.CrashLogger;

public final class ProvideCoroutineScope {
  public static CrashLogger provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.errorLogger());
  }
}
