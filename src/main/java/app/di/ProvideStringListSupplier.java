/*
 * Supplies mutedAuthors() from AppProviders.INSTANCE as a String-list supplier, with null rejected
 * by checkNotNullFromProvides.
 */
package app.di;

import dagger.internal.Preconditions;
import java.util.List;
import kotlin.jvm.functions.Function0;

public final class ProvideStringListSupplier {
  public static Function0<List<String>> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.mutedAuthors());
  }
}
