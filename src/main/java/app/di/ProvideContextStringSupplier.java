package app.di;

import android.content.Context;

/**
 * Supplies accountName for the given Context as a String supplier.
 */
public final class ProvideContextStringSupplier implements el.a_2 {
  public static rl.a_2<String> provide(Context context) {
    return nh.b_2.c(AppProviders.INSTANCE.accountName(context));
  }
}
