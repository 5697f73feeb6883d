package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

/**
 * Supplies contributorMagazines(); compare ProvideMagazineListSupplier, which supplies
 * userMagazines().
 */
public final class ProvideMagazineSupplier implements el.a_2 {
  public static rl.a_2<List<Magazine>> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.contributorMagazines());
  }
}
