/*
 * Supplies serverErrorLogger() from AppProviders.INSTANCE, a function of a Throwable and a String
 * returning Unit, null-checked by checkNotNullFromProvides.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class ProvideThrowableHandler {
  public static Function2<Throwable, String, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.serverErrorLogger());
  }
}
