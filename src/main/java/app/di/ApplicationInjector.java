/*
 * Declares one method for injecting dependencies into a FlipboardApplication.
 */
package app.di;

import flipboard.app.FlipboardApplication;

public abstract interface ApplicationInjector {
  public abstract void inject(FlipboardApplication instance);
}
