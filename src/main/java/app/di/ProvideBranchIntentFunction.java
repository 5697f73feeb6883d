/*
 * Hands the given Context to AppProviders.INSTANCE.inviteIntentFactory and returns its rl.p_2
 * result, typed over String, BranchProperties and Intent, through nh.b_2.c.
 */
package app.di;

import android.content.Context;
import android.content.Intent;

import com.flipboard.data.models.BranchProperties;

public final class ProvideBranchIntentFunction implements el.a_2 {
  public static rl.p_2<String, BranchProperties, Intent> provide(Context context) {
    return nh.b_2.c(AppProviders.INSTANCE.inviteIntentFactory(context));
  }
}
