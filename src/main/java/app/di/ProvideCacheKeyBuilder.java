package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function1;

/**
 * Despite the class name, this supplies loggedInServiceCheck() from AppProviders.INSTANCE, through
 * checkNotNullFromProvides.
 */
public final class ProvideCacheKeyBuilder {
  public static Function1<String, Boolean> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.loggedInServiceCheck());
  }
}
