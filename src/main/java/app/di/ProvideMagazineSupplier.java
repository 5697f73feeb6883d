/*
 * Supplies contributorMagazines() from AppProviders.INSTANCE, a supplier of a Magazine list, with
 * checkNotNullFromProvides rejecting a null supplier.
 */
package app.di;

import com.flipboard.data.models.Magazine;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class ProvideMagazineSupplier {
  public static Function0<List<Magazine>> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.contributorMagazines());
  }
}
