/*
 * Passes the Context to AppProviders.INSTANCE.accountName and returns the String supplier it
 * builds, rejecting null through checkNotNullFromProvides.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

import android.content.Context;

public final class ProvideContextStringSupplier {
  public static Function0<String> provide(Context context) {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.accountName(context));
  }
}
