package app.di;

public final class ProvideCoroutineScope implements el.a_2 {
  /**
   * Despite the class name, this supplies errorLogger() from AppProviders.INSTANCE.
   */
  public static oj.a_2 provide() {
    return nh.b_2.c(AppProviders.INSTANCE.errorLogger());
  }
}
