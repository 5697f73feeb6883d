package app.di;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Supplies socialActivitySetter(): a function of two Strings returning Unit.
 */
public final class ProvideStringPairFunction {
  public static Function2<String, String, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.socialActivitySetter());
  }
}
