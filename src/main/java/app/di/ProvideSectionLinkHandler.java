package app.di;

import android.content.Context;

import com.flipboard.data.models.ValidSectionLink;

import fl.l0_2;

/**
 * Supplies sectionLinkOpener(), which takes a Context, a ValidSectionLink and a String.
 */
public final class ProvideSectionLinkHandler implements el.a_2 {
  public static rl.q_2<Context, ValidSectionLink, String, l0_2> provide() {
    return nh.b_2.c(AppProviders.INSTANCE.sectionLinkOpener());
  }
}
