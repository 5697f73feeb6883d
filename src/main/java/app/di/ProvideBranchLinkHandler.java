/*
 * Supplies loginLauncher() from AppProviders.INSTANCE, a function of a Context, two Strings and a
 * Boolean callback; checkNotNullFromProvides throws if it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import android.content.Context;

import kotlin.Unit;

public final class ProvideBranchLinkHandler {
  public static Function4<Context, String, String, Function1<Boolean, Unit>, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.loginLauncher());
  }
}
