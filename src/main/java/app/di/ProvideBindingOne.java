/*
 * Returns AppProviders.INSTANCE.buildInfo() after passing it through nh.b_2.c.
 */
package app.di;

public final class ProvideBindingOne implements el.a_2 {
  public static i6.b_2 provide() {
    return nh.b_2.c(AppProviders.INSTANCE.buildInfo());
  }
}
