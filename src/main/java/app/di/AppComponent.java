/*
 * Builds a chain of dependency containers. The application graph creates retained scopes, each
 * retained scope creates activity scopes, and an activity creates fragment and view-model scopes.
 * Each container keeps references to its parents and pulls shared objects from the application
 * graph, whose 23 scoped bindings are created lazily, cached, and looked up by integer id in a
 * switching provider. View models are instead built anew on every provider call and exposed
 * through a map keyed by class name. Containers are made only through builders: setters reject
 * null, and build fails if a required input was never set.
 */
package app.di;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.account.LoginRepository;
import app.account.LoginRepositoryProvider;
import app.account.UserRepository;
import app.account.UserRepositoryProvider;
import app.builders.ActivityBuilder;
import app.builders.FragmentBuilder;
import app.builders.RetainedBuilder;
import app.builders.ViewModelBuilder;
import app.commentary.CommentaryComposeBottomSheet;
import app.commentary.CommentaryComposeBottomSheetInjector;
import app.commentary.CommentaryFactory;
import app.commentary.CommentaryRepository;
import app.commentary.CommentaryViewModelKey;
import app.commentary.FlipsCommentaryViewModelKey;
import app.commentary.LikesCommentaryViewModelKey;
import app.converter.Converter;
import app.createmagazine.CreateMagazineFragment;
import app.createmagazine.CreateMagazineViewModelKey;
import app.device.DeviceInfo;
import app.deviceinfo.DeviceInfoProvider;
import app.factories.InternalFactoryCreator;
import app.factories.ViewModelFactories;
import app.evnoren.FlapClientProvider;
import app.evnoren.FlapInterceptorProvider;
import app.evnoren.FlapService;
import app.evnoren.FlapServiceFactory;
import app.flipcompose.ZentaFenViewModelKey;
import app.flipcompose.MagazinePickerViewModelKey;
import app.http.HttpClient;
import app.http.Interceptor;
import app.magazine.MagazineHelper;
import app.mentions.MentionsProvider;
import app.mentions.MentionsRepository;
import app.mentions.MentionsViewModelKey;
import app.network.ConverterFactoryProvider;
import app.network.HttpClientProvider;
import app.network.InterceptorsProvider;
import app.network.NetworkInterceptorProvider;
import app.network.NetworkInterceptorsProvider;
import app.network.NetworkSetupProvider;
import app.preference.internal.PushNotificationsFragment;
import app.preference.internal.PushNotificationsFragmentInjector;
import app.preference.internal.SectionFragment;
import app.preference.internal.SectionFragmentInjector;
import app.prefs.AnalyticsPreferencesProvider;
import app.prefs.DefaultPreferencesProvider;
import app.prefs.UserPreferencesProvider;
import app.scope.RetainedLifecycle;
import app.scope.ViewModelLifecycle;
import app.session.ServiceModule;
import app.session.ServiceProvider;
import app.session.SessionStore;
import app.sheet.ActionSheetFragment;
import app.sheet.ActionSheetFragmentInjector;
import app.storage.CacheSettings;
import app.storage.ConfigStore;
import app.storage.DeviceCache;
import app.storage.DeviceCacheProvider;
import app.storage.FeatureFlags;
import app.storage.FeatureFlagsProvider;
import app.storage.FeedCache;
import app.storage.FeedCacheProvider;
import app.storage.ResultCache;
import app.storage.ResultCacheProvider;
import app.storage.SectionCache;
import app.storage.SectionCacheProvider;

import com.flipboard.branch.BranchConfig;
import com.flipboard.branch.BranchLaunchActivity;
import com.flipboard.branch.BranchLinkProvider;
import com.flipboard.branch.BranchLinksProvider;
import com.flipboard.branch.BranchRepository;
import com.flipboard.branch.BranchViewModel;
import com.flipboard.branch.BranchViewModelKey;
import com.flipboard.commentary.CommentaryViewModel;
import com.flipboard.commentary.FlipsCommentaryViewModel;
import com.flipboard.commentary.LikesCommentaryViewModel;
import com.flipboard.data.models.BranchProperties;
import com.flipboard.flip_compose.viewmodel.ZentaFenViewModel;
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel;
import com.flipboard.mentions.MentionsViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.AccountLoginProvider;
import flipboard.activities.AccountLoginViewModelKey;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.activities.FirstLaunchCoverViewModel;
import flipboard.activities.FirstLaunchCoverViewModelKey;
import flipboard.activities.FlipboardLocalTvActivity;
import flipboard.activities.HostActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LaunchViewModel;
import flipboard.activities.LaunchViewModelKey;
import flipboard.activities.RecommendedFollowActivity;
import flipboard.activities.RecommendedFollowViewModel;
import flipboard.activities.RecommendedFollowViewModelKey;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionFeedViewModel;
import flipboard.activities.SectionFeedViewModelKey;
import flipboard.activities.TopicPickerActivity;
import flipboard.activities.TopicPickerProvider;
import flipboard.activities.TopicPickerViewModelKey;
import flipboard.app.FlipboardApplication;
import flipboard.createMagazine.CreateMagazineViewModel;
import flipboard.gui.LocationError;
import flipboard.gui.MagazineInfoViewModel;
import flipboard.gui.MagazineInfoViewModelKey;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.board.HomeViewModelKey;
import flipboard.gui.section.FeedActionsViewModel;
import flipboard.gui.section.FeedActionsViewModelKey;
import flipboard.service.AppManager;
import flipboard.service.FlipboardManager;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wires the application's dependency graph and its activity, fragment and view model scopes.
 */
public final class AppComponent {
  /**
   * Root entry point for creating the application graph; the returned builder must receive an
   * ApplicationContextModule before build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for the application graph. Only appModule can be set. The service factory and service
   * module are always created in build, because the builder has no setters for them.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule is called, and build checks it before anything
     * else.
     */
    private ApplicationContextModule appModule;

    /**
     * Null until build creates a default instance. That one factory is then passed to every
     * FlapService and flap interceptor the resulting graph creates.
     */
    private FlapServiceFactory flapServiceFactory;

    /**
     * Null until build fills it in; the component reads it only when building the session store
     * binding (id 5).
     */
    private ServiceModule serviceModule;

    private Builder() {
    }

    /**
     * Rejects null with NullPointerException and replaces any module set earlier; returns this so
     * calls can be chained.
     */
    public Builder applicationContextModule(ApplicationContextModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Fails through checkBuilderRequirement if applicationContextModule was never called. Each call builds a
     * separate component, and its application-scoped bindings are not shared with components built
     * earlier.
     */
    public HiltServiceBase build() {
      Preconditions.checkBuilderRequirement(this.appModule, ApplicationContextModule.class);
      // A second build reuses the factory and module left here by the first, so two components
      // from one builder share these two objects even though their scoped bindings are separate.
      if((this.flapServiceFactory==null)){
        this.flapServiceFactory=new FlapServiceFactory();
      }
      if((this.serviceModule==null)){
        this.serviceModule=new ServiceModule();
      }
      return new AppComponentImpl(this.appModule,this.flapServiceFactory,this.serviceModule);
    }
  }

  /**
   * Application graph: one memoized provider field per scoped binding, plus private methods that
   * build unscoped helpers on demand from those fields. The constructor is private and only
   * Builder.build calls it, so every field is assigned before any outside caller can reach a
   * binding.
   */
  private static final class AppComponentImpl extends HiltServiceBase {
    private Provider<MentionsRepository> mentionsRepository;

    /**
     * Application interceptor list (id 1). Because it is memoized, the same list instance goes to
     * both flipboardManager and httpClient.
     */
    private Provider<List<Interceptor>> interceptors;

    private Provider<BranchRepository> branchRepository;

    /**
     * User preferences from UserPreferencesProvider (id 4), read only by userRepository. This is a
     * separate store from preferences and analyticsPreferences, so swapping these fields would
     * hand a consumer the wrong file.
     */
    private Provider<SharedPreferences> sharedPreferences;

    private Provider<UserRepository> userRepository;

    private Provider<FlipboardManager> flipboardManager;

    /**
     * Network interceptor list (id 7), read only by httpClient.
     */
    private Provider<List<Interceptor>> networkInterceptors;

    private Provider<HttpClient> httpClient;

    /**
     * Default preferences (id 9), shared by configStore, featureFlags and resultCache.
     */
    private Provider<SharedPreferences> preferences;

    private Provider<ConfigStore> configStore;

    private Provider<CacheSettings> cacheSettings;

    /**
     * Analytics preferences (id 13), read only by featureFlags.
     */
    private Provider<SharedPreferences> analyticsPreferences;

    private Provider<FeatureFlags> featureFlags;

    private Provider<SectionCache> sectionCache;

    private Provider<ResultCache> resultCache;

    private Provider<FeedCache> feedCache;

    private Provider<LoginRepository> loginRepository;

    private Provider<DeviceCache> deviceCache;

    /**
     * Session store (id 5). Its first get builds a FlapService through provideUploader, which
     * pulls in most of the cache and preference bindings.
     */
    private Provider<SessionStore> subscriber;

    private Provider<DeviceInfo> deviceInfo;

    private Provider<BranchConfig> branchConfig;

    private Provider<CommentaryRepository> commentaryRepository;

    private Provider<MagazineHelper> magazineHelper;

    private final AppComponentImpl component = this;

    private final ApplicationContextModule appModule;

    private final ServiceModule serviceModule;

    private final FlapServiceFactory flapServiceFactory;

    /**
     * Unscoped: each call builds a new FlapService with new flap and network interceptors and a
     * new converter set, while reusing the httpClient and configStore singletons. It runs once
     * each for the session store and the commentary and mentions repositories, and again for every
     * ZentaFenViewModel or MagazinePickerViewModel created.
     */
    private FlapService provideUploader() {
      return FlapClientProvider.provideFlapService(this.flapServiceFactory, this.httpClient.get(), this.configStore.get(), provideFlapInterceptor(), provideNetworkInterceptor(), provideConverterFactories());
    }

    /**
     * Wraps every binding in DoubleCheck, so each is created on its first get and then cached. The
     * assignment order does not follow the ids and does not matter, because none of these lines
     * calls get; dependencies are read from the fields only when a binding is first requested, so
     * all 23 must be set before the graph is used.
     */
    private void initialize(ApplicationContextModule appModuleParam, FlapServiceFactory flapServiceFactoryParam,
        ServiceModule serviceModuleParam) {
      this.interceptors = DoubleCheck.provider(new SwitchingProvider<>(this.component, 1));
      this.branchRepository = DoubleCheck.provider(new SwitchingProvider<>(this.component, 2));
      this.sharedPreferences = DoubleCheck.provider(new SwitchingProvider<>(this.component, 4));
      this.userRepository = DoubleCheck.provider(new SwitchingProvider<>(this.component, 3));
      this.flipboardManager = DoubleCheck.provider(new SwitchingProvider<>(this.component, 0));
      this.networkInterceptors = DoubleCheck.provider(new SwitchingProvider<>(this.component, 7));
      this.httpClient = DoubleCheck.provider(new SwitchingProvider<>(this.component, 6));
      this.preferences = DoubleCheck.provider(new SwitchingProvider<>(this.component, 9));
      this.configStore = DoubleCheck.provider(new SwitchingProvider<>(this.component, 8));
      this.cacheSettings = DoubleCheck.provider(new SwitchingProvider<>(this.component, 10));
      this.analyticsPreferences = DoubleCheck.provider(new SwitchingProvider<>(this.component, 13));
      this.featureFlags = DoubleCheck.provider(new SwitchingProvider<>(this.component, 12));
      this.sectionCache = DoubleCheck.provider(new SwitchingProvider<>(this.component, 11));
      this.resultCache = DoubleCheck.provider(new SwitchingProvider<>(this.component, 15));
      this.feedCache = DoubleCheck.provider(new SwitchingProvider<>(this.component, 14));
      this.loginRepository = DoubleCheck.provider(new SwitchingProvider<>(this.component, 16));
      this.deviceCache = DoubleCheck.provider(new SwitchingProvider<>(this.component, 17));
      this.subscriber = DoubleCheck.provider(new SwitchingProvider<>(this.component, 5));
      this.deviceInfo = DoubleCheck.provider(new SwitchingProvider<>(this.component, 18));
      this.branchConfig = DoubleCheck.provider(new SwitchingProvider<>(this.component, 19));
      this.commentaryRepository = DoubleCheck.provider(new SwitchingProvider<>(this.component, 20));
      this.magazineHelper = DoubleCheck.provider(new SwitchingProvider<>(this.component, 21));
      this.mentionsRepository = DoubleCheck.provider(new SwitchingProvider<>(this.component, 22));
    }

    /**
     * Sets the application's AppManager from the flipboardManager singleton, which must therefore
     * also be an AppManager or the cast throws ClassCastException. It also sets a callback that
     * NetworkSetupProvider supplies on every call.
     */
    private FlipboardApplication injectApplication(FlipboardApplication instance) {
      ApplicationMembersInjector.injectAppManager(instance, (AppManager) this.flipboardManager.get());
      ApplicationMembersInjector.injectCallback(instance, NetworkSetupProvider.provide());
      return instance;
    }

    /**
     * Each call builds a new string supplier around the application Context, so
     * CommentaryViewModel, ZentaFenViewModel and CreateMagazineViewModel each receive their own.
     */
    private Function0<String> provideStringSet() {
      return ProvideContextStringSupplier.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
    }

    /**
     * Wraps a new throwable handler; only binding id 2 calls this, so in practice it runs once per
     * graph.
     */
    private Function1<String, Unit> provideBranchLinks() {
      return BranchLinksProvider.provide(ProvideThrowableHandler.provide());
    }

    /**
     * Builds a new Context-bound callback per call; only the creation of BranchViewModel
     * (view-model id 1) uses it.
     */
    private Function1<String, Unit> provideContextCache() {
      return ContextCacheModule.provideCacheMap(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
    }

    /**
     * Intent builder bound to the application Context, consumed only by branchRepository (id 2).
     */
    private Function2<String, BranchProperties, Intent> provideBranchIntent() {
      return ProvideBranchIntentFunction.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
    }

    /**
     * Drawable lookup passed to each new CreateMagazineViewModel (view-model id 4).
     */
    private Function2<String, Integer, Drawable> provideDrawableMap() {
      return ProvideDrawableFunction.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appModule));
    }

    /**
     * Built fresh on each call from five singletons plus the shared FlapServiceFactory; reached
     * only through provideUploader.
     */
    private Interceptor provideFlapInterceptor() {
      return FlapInterceptorProvider.provideInterceptor(this.flapServiceFactory, this.cacheSettings.get(),
          this.sectionCache.get(), this.feedCache.get(), this.configStore.get(), this.loginRepository.get());
    }

    /**
     * Also built fresh per provideUploader call; deviceCache (id 17) is reached only from here.
     */
    private Interceptor provideNetworkInterceptor() {
      return NetworkInterceptorProvider.provide(this.cacheSettings.get(), this.feedCache.get(),
          this.sectionCache.get(), this.deviceCache.get(), this.loginRepository.get());
    }

    /**
     * Returns a new one-element set on each call, so each FlapService gets exactly one converter
     * factory.
     */
    private Set<Converter.Factory> provideConverterFactories() {
      return ImmutableSet.of(ConverterFactoryProvider.provide());
    }

    /**
     * Returns an empty immutable set, so no values are contributed for this option.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    /**
     * The first call triggers the longest chain in the graph. subscriber (5) calls
     * provideUploader, which gets httpClient (6, needing 7 and 1) and configStore (8, needing 9).
     * The flap interceptor then gets cacheSettings (10), sectionCache (11, via featureFlags 12,
     * which needs 10, 9 and 13), feedCache (14, needing 15) and loginRepository (16, via
     * userRepository 3 and sharedPreferences 4). The network interceptor adds deviceCache (17).
     * Later calls return the cached store.
     */
    @Override
    public SessionStore getSubscriber() {
      return this.subscriber.get();
    }

    @Override
    public void inject(FlipboardApplication application) {
      // Injects in place into the caller's instance; the instance that injectApplication returns
      // is discarded.
      injectApplication(application);
    }

    /**
     * Each call returns a new builder, and after build a new retained scope with its own
     * lifecycle; all of them share this application graph.
     */
    @Override
    public RetainedBuilder retainedComponentBuilder() {
      return new ActivityRetainedComponentBuilder(this.component);
    }

    /**
     * Stores the modules before initialize runs. The providers created there read appModule,
     * serviceModule and flapServiceFactory from this object only when a binding is first
     * requested.
     */
    private AppComponentImpl(ApplicationContextModule appModuleParam, FlapServiceFactory flapServiceFactoryParam,
        ServiceModule serviceModuleParam) {
      this.appModule = appModuleParam;
      this.serviceModule = serviceModuleParam;
      this.flapServiceFactory = flapServiceFactoryParam;
      initialize(appModuleParam, flapServiceFactoryParam, serviceModuleParam);
    }

    /**
     * Creates the application-scoped binding selected by {@code id}.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentParam, int idParam) {
        this.appComponent = appComponentParam;
        this.id = idParam;
      }

      /**
       * Dispatches on the fixed id. Each case builds one binding and pulls its dependencies from
       * the component's memoized fields, so they resolve to the shared instances. The unchecked
       * cast to T relies on initialize pairing each id with a field of the matching type; an id
       * outside 0 to 22 throws AssertionError.
       */
      @Override
      public T get() {
        switch(this.id) {
          // Passes the same memoized interceptor list that httpClient (id 6) receives, plus the
          // branch and user repositories.
          case 0: return (T)ProvideSectionService.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), (List)this.appComponent.interceptors.get(), (BranchRepository)this.appComponent.branchRepository.get(), (UserRepository)this.appComponent.userRepository.get());

          case 1: return (T)InterceptorsProvider.provide();

          case 2: return (T)BranchLinkProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), this.appComponent.provideBranchLinks(), this.appComponent.provideBranchIntent());

          case 3: return (T)UserRepositoryProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), (SharedPreferences)this.appComponent.sharedPreferences.get());

          case 4: return (T)UserPreferencesProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));

          // provideUploader itself is unscoped, but it runs only once here because the DoubleCheck
          // around this binding caches the resulting store.
          case 5: return (T)ServiceProvider.provide(this.appComponent.serviceModule, this.appComponent.provideUploader());

          case 6: return (T)HttpClientProvider.provide((List)this.appComponent.networkInterceptors.get(), (List)this.appComponent.interceptors.get());

          case 7: return (T)NetworkInterceptorsProvider.provide();

          case 8: return (T)ProvidePreferencesStore.provide((SharedPreferences)this.appComponent.preferences.get());

          case 9: return (T)DefaultPreferencesProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));

          case 10: return (T)ProvideCacheSettings.provide();

          case 11: return (T)SectionCacheProvider.provide((FeatureFlags)this.appComponent.featureFlags.get());

          case 12: return (T)FeatureFlagsProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), (CacheSettings)this.appComponent.cacheSettings.get(), (SharedPreferences)this.appComponent.preferences.get(), (SharedPreferences)this.appComponent.analyticsPreferences.get());

          case 13: return (T)AnalyticsPreferencesProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));

          case 14: return (T)FeedCacheProvider.provide((ResultCache)this.appComponent.resultCache.get());

          case 15: return (T)ResultCacheProvider.provide((SharedPreferences)this.appComponent.preferences.get());

          case 16: return (T)LoginRepositoryProvider.provide((UserRepository)this.appComponent.userRepository.get());

          case 17: return (T)DeviceCacheProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule), (CacheSettings)this.appComponent.cacheSettings.get());

          case 18: return (T)DeviceInfoProvider.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.appComponent.appModule));

          case 19: return (T)ProvideBranchClient.provide();

          // Gets its own FlapService through provideUploader, separate from the one inside the
          // session store.
          case 20: return (T)CommentaryFactory.provide(this.appComponent.provideUploader(), ProvideStringListSupplier.provide(), ProvideUsageEventFactory.provide(), ProvideCoroutineScope.provide());

          // Has no dependencies; memoizing it means every MagazineInfoViewModel shares one helper.
          case 21: return (T)new MagazineHelper();

          case 22: return (T)MentionsProvider.provide(this.appComponent.provideUploader());

          default: throw new AssertionError(this.id);
        }
      }
    }
  }

  /**
   * Retained scope, one per retainedComponentBuilder().build(). It holds only its lifecycle and a
   * link to the application graph, and hands both to the activity components built beneath it.
   */
  private static final class ActivityRetainedComponentImpl extends HiltActivityBase {
    private Provider<RetainedLifecycle> retainedLifecycle;

    private final ActivityRetainedComponentImpl retainedComponent = this;

    private final AppComponentImpl appComponent;

    private void initialize() {
      // DoubleCheck caches the lifecycle, so getActivityRetainedLifecycle returns the same object
      // for the whole life of this component.
      this.retainedLifecycle = DoubleCheck.provider(new SwitchingProvider<>(this.appComponent, this.retainedComponent, 0));
    }

    @Override
    public ActivityBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(this.appComponent, this.retainedComponent);
    }

    @Override
    public RetainedLifecycle getActivityRetainedLifecycle() {
      return this.retainedLifecycle.get();
    }

    private ActivityRetainedComponentImpl(AppComponentImpl appComponentParam) {
      this.appComponent = appComponentParam;
      initialize();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl retainedComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentParam,
          ActivityRetainedComponentImpl retainedComponentParam, int idParam) {
        this.appComponent = appComponentParam;
        this.retainedComponent = retainedComponentParam;
        this.id = idParam;
      }

      @Override
      public T get() {
        // Only id 0 is valid: any other id throws AssertionError, and id 0 breaks out to the
        // shared return below.
        switch(this.id) {
          default: throw new AssertionError(this.id);

          case 0: break;
        }
        return (T)dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * View-model scope, created each time ViewModelComponentBuilder builds. Unlike the application
   * graph, its providers are not wrapped in DoubleCheck, so every get constructs a new view model,
   * while the repositories and caches passed in are still the application singletons.
   */
  private static final class ViewModelComponentImpl extends HiltViewBase {
    private Provider accountLoginViewModelProvider;

    private Provider<BranchViewModel> branchViewModelProvider;

    private Provider<CommentaryViewModel> commentaryViewModelProvider;

    private Provider<ZentaFenViewModel> zentaFenViewModelProvider;

    private Provider<CreateMagazineViewModel> createMagazineViewModelProvider;

    private Provider<FeedActionsViewModel> feedActionsViewModelProvider;

    private Provider<FirstLaunchCoverViewModel> firstLaunchCoverViewModelProvider;

    private Provider<FlipsCommentaryViewModel> flipsCommentaryViewModelProvider;

    private Provider<HomeCarouselActivity.HomeViewModel> homeViewModelProvider;

    private Provider<LaunchViewModel> launchViewModelProvider;

    private Provider<LikesCommentaryViewModel> likesCommentaryViewModelProvider;

    private Provider<MagazineInfoViewModel> magazineInfoViewModelProvider;

    private Provider<MagazinePickerViewModel> magazinePickerViewModelProvider;

    private Provider<MentionsViewModel> mentionsViewModelProvider;

    private Provider<RecommendedFollowViewModel> recommendedFollowViewModelProvider;

    private Provider<SectionFeedViewModel> sectionFeedViewModelProvider;

    private Provider topicPickerViewModelProvider;

    private final ViewModelComponentImpl viewModelComponent = this;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    /**
     * Ids 0 to 16 match the cases in SwitchingProvider.get, and getViewModelMap pairs the fields
     * with class names in the same order; adding a view model needs a new field, id, case and map
     * entry together.
     */
    private void initialize(SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.accountLoginViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 0);
      this.branchViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 1);
      this.commentaryViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 2);
      this.zentaFenViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 3);
      this.createMagazineViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 4);
      this.feedActionsViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 5);
      this.firstLaunchCoverViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 6);
      this.flipsCommentaryViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 7);
      this.homeViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 8);
      this.launchViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 9);
      this.likesCommentaryViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 10);
      this.magazineInfoViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 11);
      this.magazinePickerViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 12);
      this.mentionsViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 13);
      this.recommendedFollowViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 14);
      this.sectionFeedViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 15);
      this.topicPickerViewModelProvider = new SwitchingProvider<>(this.appComponent, this.retainedComponent, this.viewModelComponent, 16);
    }

    @Override
    public Map<String, Provider<ViewModel>> getViewModelMap() {
      // Builds a new 17-entry map on each call, keyed by binary class names, where nested classes
      // use $, as in HomeCarouselActivity$HomeViewModel. ImmutableMap rejects duplicate keys at
      // build with IllegalArgumentException, so two view models cannot share a name. The raw
      // Provider casts let each typed provider fit the Provider<ViewModel> value type.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(17).put("flipboard.activities.AccountLoginActivity$AccountLoginViewModel", (Provider)this.accountLoginViewModelProvider).put("com.flipboard.branch.BranchViewModel", (Provider)this.branchViewModelProvider).put("com.flipboard.commentary.CommentaryViewModel", (Provider)this.commentaryViewModelProvider).put("com.flipboard.flip_compose.viewmodel.ZentaFenViewModel", (Provider)this.zentaFenViewModelProvider).put("flipboard.createMagazine.CreateMagazineViewModel", (Provider)this.createMagazineViewModelProvider).put("flipboard.gui.section.FeedActionsViewModel", (Provider)this.feedActionsViewModelProvider).put("flipboard.activities.FirstLaunchCoverViewModel", (Provider)this.firstLaunchCoverViewModelProvider).put("com.flipboard.commentary.FlipsCommentaryViewModel", (Provider)this.flipsCommentaryViewModelProvider).put("flipboard.gui.board.HomeCarouselActivity$HomeViewModel", (Provider)this.homeViewModelProvider).put("flipboard.activities.LaunchViewModel", (Provider)this.launchViewModelProvider).put("com.flipboard.commentary.LikesCommentaryViewModel", (Provider)this.likesCommentaryViewModelProvider).put("flipboard.gui.MagazineInfoViewModel", (Provider)this.magazineInfoViewModelProvider).put("com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel", (Provider)this.magazinePickerViewModelProvider).put("com.flipboard.mentions.MentionsViewModel", (Provider)this.mentionsViewModelProvider).put("flipboard.activities.RecommendedFollowViewModel", (Provider)this.recommendedFollowViewModelProvider).put("flipboard.activities.SectionFeedViewModel", (Provider)this.sectionFeedViewModelProvider).put("flipboard.activities.TopicPickerActivity$TopicPickerViewModel", (Provider)this.topicPickerViewModelProvider).build();
    }

    private ViewModelComponentImpl(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      // Receives a handle and lifecycle that ViewModelComponentBuilder has already checked for
      // null.
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * Creates the view model selected by {@code id}.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponent;

      private final ActivityRetainedComponentImpl retainedComponent;

      private final ViewModelComponentImpl viewModelComponent;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentParam,
          ActivityRetainedComponentImpl retainedComponentParam,
          ViewModelComponentImpl viewModelComponentParam, int idParam) {
        this.appComponent = appComponentParam;
        this.retainedComponent = retainedComponentParam;
        this.viewModelComponent = viewModelComponentParam;
        this.id = idParam;
      }

      /**
       * Each case calls a constructor or provider method directly. The view models that need the
       * network service (ids 3 and 12) therefore trigger a new FlapService every time one is
       * built.
       */
      @Override
      public T get() {
        switch(this.id) {
          case 0: return (T)AccountLoginProvider.provide((BranchRepository)this.appComponent.branchRepository.get());

          case 1: return (T)new BranchViewModel((BranchRepository)this.appComponent.branchRepository.get(), (BranchConfig)this.appComponent.branchConfig.get(), this.appComponent.provideContextCache(), CacheModule.provideCacheMap());

          case 2: return (T)new CommentaryViewModel((CommentaryRepository)this.appComponent.commentaryRepository.get(), (UserRepository)this.appComponent.userRepository.get(), ProvideUserActions.provide(), this.appComponent.provideStringSet(), ProvideStringPairFunction.provide(), ProvideSectionLinkHandler.provide(), ProvideCacheKeyBuilder.provide(), ProvideBranchLinkHandler.provide(), ProvideFourStringHandler.provide(), ProvideStringTripleHandler.provide(), ProvideUsageEventFactory.provide(), ProvideStringSupplier.provide());

          case 3: return (T)new ZentaFenViewModel(this.appComponent.provideUploader(), this.appComponent.provideStringSet(), ProvideUserActions.provide(), (LoginRepository)this.appComponent.loginRepository.get(), ProvideCoroutineScope.provide(), ProvideFlipActions.provide());

          case 4: return (T)new CreateMagazineViewModel(this.appComponent.provideStringSet(), ProvideUserActions.provide(), this.appComponent.provideDrawableMap());

          case 5: return (T)new FeedActionsViewModel();

          case 6: return (T)new FirstLaunchCoverViewModel((BranchRepository)this.appComponent.branchRepository.get());

          case 7: return (T)new FlipsCommentaryViewModel((CommentaryRepository)this.appComponent.commentaryRepository.get());

          case 8: return (T)new HomeCarouselActivity.HomeViewModel((BranchRepository)this.appComponent.branchRepository.get());

          case 9: return (T)new LaunchViewModel((BranchRepository)this.appComponent.branchRepository.get(), (BranchConfig)this.appComponent.branchConfig.get());

          case 10: return (T)new LikesCommentaryViewModel((CommentaryRepository)this.appComponent.commentaryRepository.get());

          // Shares the magazineHelper and session store singletons with the rest of the graph.
          case 11: return (T)new MagazineInfoViewModel((MagazineHelper)this.appComponent.magazineHelper.get(), (SessionStore)this.appComponent.subscriber.get(), ProvideMagazineActions.provide());

          case 12: return (T)new MagazinePickerViewModel(this.appComponent.provideUploader(), ProvideMagazinePickerActions.provide(), ProvideMagazineSupplier.provide(), (LoginRepository)this.appComponent.loginRepository.get());

          case 13: return (T)new MentionsViewModel((MentionsRepository)this.appComponent.mentionsRepository.get());

          case 14: return (T)new RecommendedFollowViewModel((BranchRepository)this.appComponent.branchRepository.get());

          case 15: return (T)new SectionFeedViewModel((BranchRepository)this.appComponent.branchRepository.get(), (FlipboardManager)this.appComponent.flipboardManager.get());

          case 16: return (T)TopicPickerProvider.provide((BranchRepository)this.appComponent.branchRepository.get());

          default: throw new AssertionError(this.id);
        }
      }
    }
  }

  /**
   * Activity scope for one Activity, built by ActivityComponentBuilder. It creates the view-model
   * factory and the fragment builders and passes the application and retained components down to
   * both.
   */
  private static final class ActivityComponentImpl extends ActivityInjector {
    private final ActivityComponentImpl activityComponent = this;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    /**
     * Each call returns a new factory wrapping a new ViewModelComponentBuilder; that builder still
     * needs a SavedStateHandle and ViewModelLifecycle before it can build.
     */
    @Override
    public ViewModelFactories.InternalFactory getHiltInternalFactoryFactory() {
      return InternalFactoryCreator.create(getViewModelKeys(), new ViewModelComponentBuilder(this.appComponent, this.retainedComponent));
    }

    /**
     * Each fragment builder carries this activity component, so fragments reach their view-model
     * factory through this activity.
     */
    @Override
    public FragmentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(this.appComponent, this.retainedComponent, this.activityComponent);
    }

    public Set<String> getViewModelKeys() {
      // Uses the Guava overload that takes six leading elements plus an array of the rest, here
      // 11, for 17 keys. Duplicate keys would be dropped silently, leaving a smaller set, and a
      // new set is built on every call.
      return ImmutableSet.of(AccountLoginViewModelKey.provide(), BranchViewModelKey.provide(),
          CommentaryViewModelKey.provide(), ZentaFenViewModelKey.provide(), CreateMagazineViewModelKey.provide(),
          FeedActionsViewModelKey.provide(),
          new String[]{FirstLaunchCoverViewModelKey.provide(), FlipsCommentaryViewModelKey.provide(),
          HomeViewModelKey.provide(), LaunchViewModelKey.provide(), LikesCommentaryViewModelKey.provide(),
          MagazineInfoViewModelKey.provide(), MagazinePickerViewModelKey.provide(), MentionsViewModelKey.provide(),
          RecommendedFollowViewModelKey.provide(), SectionFeedViewModelKey.provide(), TopicPickerViewModelKey.provide()});
    }

    private ActivityComponentImpl(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam, Activity activityParam) {
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
    }

    /**
     * This and the other activity inject methods below have empty bodies: these activities receive
     * no members from this component, and the methods only satisfy the injector interfaces.
     */
    @Override
    public void injectHomeCarouselActivity(HomeCarouselActivity activity) {
    }

    @Override
    public void injectBranchLaunchActivity(BranchLaunchActivity activity) {
    }

    @Override
    public void injectTopicPickerActivity(TopicPickerActivity activity) {
    }

    @Override
    public void injectFirstLaunchCoverActivity(FirstLaunchCoverActivity activity) {
    }

    @Override
    public void injectSectionActivity(SectionActivity activity) {
    }

    @Override
    public void injectFlipboardLocalTvActivity(FlipboardLocalTvActivity activity) {
    }

    @Override
    public void injectHostActivity(HostActivity activity) {
    }

    @Override
    public void injectAccountLoginActivity(AccountLoginActivity activity) {
    }

    @Override
    public void injectLaunchActivity(LaunchActivity activity) {
    }

    @Override
    public void injectRecommendedFollowActivity(RecommendedFollowActivity activity) {
    }
  }

  /**
   * Fragment scope. Its inject methods set members from application singletons, and it reuses its
   * activity's path to the view-model factory.
   */
  private static final class FragmentComponentImpl extends HiltFragmentBase {
    private final FragmentComponentImpl fragmentComponent = this;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    private final ActivityComponentImpl activityComponent;

    private CommentaryComposeBottomSheet injectCommentaryComposeBottomSheetMembers(
        CommentaryComposeBottomSheet commentaryComposeBottomSheet) {
      // Sets the DeviceInfo singleton (id 18), the same instance ActionSheetFragment receives.
      CommentaryComposeBottomSheetInjector.injectDeviceInfo(commentaryComposeBottomSheet, (DeviceInfo)this.appComponent.deviceInfo.get());
      return commentaryComposeBottomSheet;
    }

    private ActionSheetFragment injectActionSheetFragmentMembers(ActionSheetFragment fragment) {
      ActionSheetFragmentInjector.injectDeviceInfo(fragment, (DeviceInfo)this.appComponent.deviceInfo.get());
      return fragment;
    }

    private PushNotificationsFragment injectPushNotificationsFragmentMembers(
        PushNotificationsFragment fragment) {
      // Both preference fragments receive the same session store, whose first get may build the
      // whole network chain traced at getSubscriber.
      PushNotificationsFragmentInjector.injectSessionStore(fragment, (SessionStore)this.appComponent.subscriber.get());
      return fragment;
    }

    private SectionFragment injectSectionFragmentMembers(SectionFragment section) {
      SectionFragmentInjector.injectSessionStore(section, (SessionStore)this.appComponent.subscriber.get());
      return section;
    }

    @Override
    public ViewModelFactories.InternalFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment and its activity use the same key set, though
      // each call still yields a new factory.
      return this.activityComponent.getHiltInternalFactoryFactory();
    }

    @Override
    public void injectSectionFragment(SectionFragment section) {
      injectSectionFragmentMembers(section);
    }

    @Override
    public void injectActionSheetFragment(ActionSheetFragment fragment) {
      injectActionSheetFragmentMembers(fragment);
    }

    @Override
    public void injectCommentaryComposeBottomSheet(
        CommentaryComposeBottomSheet commentaryComposeBottomSheet) {
      injectCommentaryComposeBottomSheetMembers(commentaryComposeBottomSheet);
    }

    @Override
    public void injectPushNotificationsFragment(PushNotificationsFragment fragment) {
      injectPushNotificationsFragmentMembers(fragment);
    }

    private FragmentComponentImpl(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam,
        ActivityComponentImpl activityComponentParam, Fragment fragmentParam) {
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
      this.activityComponent = activityComponentParam;
    }

    /**
     * LocationError and CreateMagazineFragment receive no members from this component.
     */
    @Override
    public void injectLocationError(LocationError locationError) {
    }

    @Override
    public void injectCreateMagazineFragment(CreateMagazineFragment fragment) {
    }
  }

  /**
   * Collects the two inputs a view-model component needs. Setters return this for chaining and may
   * be called again to replace a value.
   */
  private static final class ViewModelComponentBuilder implements ViewModelBuilder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    @Override
    public HiltViewBase build() {
      // The handle is checked first, then the lifecycle, so a builder missing both reports
      // SavedStateHandle. Reusing the builder after build creates another component with the same
      // inputs.
      Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(this.viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelComponentImpl(this.appComponent, this.retainedComponent, this.savedStateHandle, this.viewModelLifecycle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
      return this;
    }

    private ViewModelComponentBuilder(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam) {
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
    }
  }

  /**
   * Requires one non-null Fragment before build; the three parent components are fixed when the
   * activity component creates the builder.
   */
  private static final class FragmentComponentBuilder implements FragmentBuilder {
    private Fragment fragment;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    private final ActivityComponentImpl activityComponent;

    @Override
    public HiltFragmentBase build() {
      // Fails if fragment was never called; otherwise each build returns a new fragment component
      // tied to the same activity component.
      Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
      return new FragmentComponentImpl(this.appComponent, this.retainedComponent, this.activityComponent, this.fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    private FragmentComponentBuilder(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam,
        ActivityComponentImpl activityComponentParam) {
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
      this.activityComponent = activityComponentParam;
    }
  }

  /**
   * Requires one non-null Activity; the application and retained components are fixed when the
   * retained component creates this builder.
   */
  private static final class ActivityComponentBuilder implements ActivityBuilder {
    private Activity activity;

    private final AppComponentImpl appComponent;

    private final ActivityRetainedComponentImpl retainedComponent;

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityInjector build() {
      // Fails if activity was never called; each successful build returns a new activity component
      // under the same retained scope.
      Preconditions.checkBuilderRequirement(this.activity, Activity.class);
      return new ActivityComponentImpl(this.appComponent, this.retainedComponent, this.activity);
    }

    private ActivityComponentBuilder(AppComponentImpl appComponentParam,
        ActivityRetainedComponentImpl retainedComponentParam) {
      this.appComponent = appComponentParam;
      this.retainedComponent = retainedComponentParam;
    }
  }

  /**
   * Needs no inputs, so build cannot fail its checks, and each call returns a new retained
   * component with its own memoized lifecycle.
   */
  private static final class ActivityRetainedComponentBuilder implements RetainedBuilder {
    private final AppComponentImpl appComponent;

    @Override
    public HiltActivityBase build() {
      return new ActivityRetainedComponentImpl(this.appComponent);
    }

    private ActivityRetainedComponentBuilder(AppComponentImpl appComponentParam) {
      this.appComponent = appComponentParam;
    }
  }
}
