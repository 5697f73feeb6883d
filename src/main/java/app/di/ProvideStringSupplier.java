package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

/**
 * Supplies communityGuidelinesUrl() as a String supplier, passed through checkNotNullFromProvides.
 */
public final class ProvideStringSupplier {
  public static Function0<String> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.communityGuidelinesUrl());
  }
}
