package app.di;

/**
 * Despite the class name, this supplies loggedInServiceCheck() from AppProviders.INSTANCE, through
 * nh.b_2.c.
 */
public final class ProvideCacheKeyBuilder implements el.a_2 {
  public static rl.l_2<String, Boolean> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.loggedInServiceCheck());
  }
}
