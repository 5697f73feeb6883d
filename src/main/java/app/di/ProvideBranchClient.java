/*
 * Returns the BranchClient from AppProviders.INSTANCE.branchClient(), routed through nh.b_2.c.
 */
package app.di;

public final class ProvideBranchClient implements el.a_2 {
  public static com.flipboard.branch.BranchClient provide() {
    return nh.b_2.c(AppProviders.INSTANCE.branchClient());
  }
}
