package app.di;

import java.util.List;

/**
 * Supplies mutedAuthors() as a supplier of a String list.
 */
public final class ProvideStringListSupplier implements el.a_2 {
  public static rl.a_2<List<String>> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.mutedAuthors());
  }
}
