package app.di;

import fl.l0_2;

/**
 * Supplies serverErrorLogger(), which takes a Throwable and a String message.
 */
public final class ProvideThrowableHandler implements el.a_2 {
  public static rl.p_2<Throwable, String, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.serverErrorLogger());
  }
}
