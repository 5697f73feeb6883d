package app.di;

import java.util.Collections;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponent;

import flipboard.app.FlipboardApplication;
import flipboard.service.AppManager;

/**
 * The application-scoped part of AppComponent that builds while AppComponent's collaborators are
 * missing: the one AppManager, made from the application context on the first inject and reused
 * after that. InjectedApplicationBase builds it with the same ApplicationContextModule.
 */
public final class ApplicationGraph implements ApplicationInjector, GeneratedComponent {
  private final ApplicationContextModule applicationContextModule;

  private volatile AppManager appManager;

  private volatile ViewModelGraph viewModelGraph;

  ApplicationGraph(ApplicationContextModule applicationContextModule) {
    this.applicationContextModule = applicationContextModule;
  }

  private AppManager appManager() {
    AppManager result = this.appManager;
    if (result == null) {
      synchronized (this) {
        result = this.appManager;
        if (result == null) {
          // The app adds no interceptors of its own here; the shared HTTP client keeps the list's order.
          result = new AppManager(ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationContextModule), Collections.emptyList());
          this.appManager = result;
        }
      }
    }
    return result;
  }

  /**
   * The view-model part of the graph, made on first use over the one AppManager and kept.
   */
  public ViewModelGraph viewModelGraph() {
    ViewModelGraph result = this.viewModelGraph;
    if (result == null) {
      synchronized (this) {
        result = this.viewModelGraph;
        if (result == null) {
          result = new ViewModelGraph(ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationContextModule), appManager());
          this.viewModelGraph = result;
        }
      }
    }
    return result;
  }

  @Override
  public void inject(FlipboardApplication instance) {
    ApplicationMembersInjector.injectAppManager(instance, appManager());
  }
}
