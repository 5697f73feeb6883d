package app.di;

import android.content.Context;

import fl.l0_2;

/**
 * Supplies feedbackEmailSender(), which takes a Context and four Strings.
 */
public final class ProvideFourStringHandler implements el.a_2 {
  public static rl.s_2<Context, String, String, String, String, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.feedbackEmailSender());
  }
}
