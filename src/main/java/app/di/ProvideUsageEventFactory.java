package app.di;

import flipboard.toolbox.usage.UsageEvent;

/**
 * Supplies usageEventFactory(): a four-argument function that builds a UsageEvent.
 */
public final class ProvideUsageEventFactory implements el.a_2 {
  public static rl.r_2<UsageEvent.EventCategory, UsageEvent.EventAction, String, String, UsageEvent> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.usageEventFactory());
  }
}
