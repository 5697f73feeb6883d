/*
 * Supplies trackedAction() from AppProviders.INSTANCE, a function of three Strings returning Unit,
 * rejected by checkNotNullFromProvides when null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ProvideStringTripleHandler {
  public static Function3<String, String, String, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.trackedAction());
  }
}
