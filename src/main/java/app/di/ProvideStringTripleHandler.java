package app.di;

import fl.l0_2;

/**
 * Supplies trackedAction(), a function of three Strings.
 */
public final class ProvideStringTripleHandler implements el.a_2 {
  public static rl.q_2<String, String, String, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.trackedAction());
  }
}
