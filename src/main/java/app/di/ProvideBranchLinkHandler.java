package app.di;

import android.content.Context;

import fl.l0_2;

/**
 * Despite the class name, this supplies loginLauncher(); the last argument is a Boolean callback.
 */
public final class ProvideBranchLinkHandler implements el.a_2 {
  public static rl.r_2<Context, String, String, rl.l_2<Boolean, l0_2>, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.loginLauncher());
  }
}
