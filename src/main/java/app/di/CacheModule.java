/*
 * Supplies the session-preference setter from AppProviders, read anew for each BranchViewModel
 * built.
 */
package app.di;

import app.functions.Function2;
import app.injection.Preconditions;
import app.lang.Unit;

public final class CacheModule {
  public static Function2<String, String, Unit> provideCacheMap() {
    return Preconditions.checkNotNullProvided(AppProviders.INSTANCE.sessionPreferenceSetter());
  }
}
