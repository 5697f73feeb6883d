/*
 * Supplies userMagazines() from AppProviders.INSTANCE as a supplier of a Magazine list;
 * checkNotNullFromProvides throws if the supplier itself is null.
 */
package app.di;

import com.flipboard.data.models.Magazine;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class ProvideMagazineListSupplier {
  public static Function0<List<Magazine>> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.userMagazines());
  }
}
