/*
 * Gives the Context to AppProviders.INSTANCE.defaultAvatar and returns its rl.p_2 result, typed
 * over String, Integer and Drawable, via nh.b_2.c.
 */
package app.di;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ProvideDrawableFunction implements el.a_2 {
  public static rl.p_2<String, Integer, Drawable> provide(Context context) {
    return nh.b_2.c(AppProviders.INSTANCE.defaultAvatar(context));
  }
}
