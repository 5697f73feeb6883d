/*
 * Builds the AppManager by passing the Context, the sm.w_2 service list, the BranchRepository and
 * the j7.f_2 repository to AppProviders.INSTANCE.appManager, then through nh.b_2.c.
 */
package app.di;

import android.content.Context;

import flipboard.service.AppManager;

import java.util.List;

public final class ProvideSectionService implements el.a_2 {
  public static AppManager provide(Context context, List<sm.w_2> services,
      com.flipboard.branch.BranchRepository branchRepository, j7.f_2 userRepository) {
    return nh.b_2.c(AppProviders.INSTANCE.appManager(context, services, branchRepository, userRepository));
  }
}
