package app.di;

/**
 * Supplies accountId() as a String supplier, passed through nh.b_2.c.
 */
public final class ProvideStringSupplierTwo implements el.a_2 {
  public static rl.a_2<String> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.accountId());
  }
}
