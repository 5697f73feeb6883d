/*
 * Supplies usageEventFactory() from AppProviders.INSTANCE, a function turning an event category,
 * an event action and two Strings into a UsageEvent, null-checked through
 * checkNotNullFromProvides.
 */
package app.di;

import dagger.internal.Preconditions;
import flipboard.toolbox.usage.UsageEvent;
import kotlin.jvm.functions.Function4;

public final class ProvideUsageEventFactory {
  public static Function4<UsageEvent.EventCategory, UsageEvent.EventAction, String, String, UsageEvent> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.usageEventFactory());
  }
}
