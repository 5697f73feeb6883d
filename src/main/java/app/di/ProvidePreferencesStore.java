/*
 * Builds an i6.m_2 from the given SharedPreferences via AppProviders.INSTANCE.createSettings, then
 * passes it through nh.b_2.c.
 */
package app.di;

import android.content.SharedPreferences;

public final class ProvidePreferencesStore implements el.a_2 {
  public static i6.m_2 provide(SharedPreferences prefs) {
    return nh.b_2.c(AppProviders.INSTANCE.createSettings(prefs));
  }
}
