/*
 * Builds the launch-activity starter for a given Context from AppProviders, called for each
 * BranchViewModel.
 */
package app.di;

import android.content.Context;

import app.functions.Function1;
import app.injection.Preconditions;
import app.lang.Unit;

public final class ContextCacheModule {
  public static Function1<String, Unit> provideCacheMap(Context context) {
    return Preconditions.checkNotNullProvided(AppProviders.INSTANCE.launchActivityStarter(context));
  }
}
