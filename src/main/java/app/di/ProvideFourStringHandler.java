/*
 * Supplies feedbackEmailSender() from AppProviders.INSTANCE, a function of a Context and four
 * Strings returning Unit, rejected by checkNotNullFromProvides if null.
 */
package app.di;

import dagger.internal.Preconditions;
import android.content.Context;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;

public final class ProvideFourStringHandler {
  public static Function5<Context, String, String, String, String, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.feedbackEmailSender());
  }
}
