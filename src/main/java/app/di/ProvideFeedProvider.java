/*
 * Returns AppProviders.INSTANCE.featureFlagChecker() as a p6.f_2, passed through nh.b_2.c.
 */
package app.di;

public final class ProvideFeedProvider implements el.a_2 {
  public static p6.f_2 provide() {
    return nh.b_2.c(AppProviders.INSTANCE.featureFlagChecker());
  }
}
