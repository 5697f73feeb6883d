/*
 * Supplies sectionLinkOpener() from AppProviders.INSTANCE, a function of a Context, a
 * ValidSectionLink and a String returning Unit; checkNotNullFromProvides throws when it is null.
 */
package app.di;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function3;

import android.content.Context;

import com.flipboard.data.models.ValidSectionLink;

import kotlin.Unit;

public final class ProvideSectionLinkHandler {
  public static Function3<Context, ValidSectionLink, String, Unit> provide() {
    return Preconditions.checkNotNullFromProvides(AppProviders.INSTANCE.sectionLinkOpener());
  }
}
