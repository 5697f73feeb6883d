package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

/**
 * Supplies userMagazines(); compare ProvideMagazineSupplier, which supplies
 * contributorMagazines().
 */
public final class ProvideMagazineListSupplier implements el.a_2 {
  public static rl.a_2<List<Magazine>> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.userMagazines());
  }
}
