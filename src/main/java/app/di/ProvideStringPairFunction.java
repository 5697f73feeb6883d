package app.di;

import fl.l0_2;

/**
 * Supplies socialActivitySetter(): a function of two Strings returning l0_2.
 */
public final class ProvideStringPairFunction implements el.a_2 {
  public static rl.p_2<String, String, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.socialActivitySetter());
  }
}
