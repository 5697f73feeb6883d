package app.di

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.account.LoginRepository
import app.account.UserRepository
import app.commentary.CommentaryViewModelFactory
import app.evnoren.FlapClientProvider
import app.evnoren.FlapInterceptorProvider
import app.evnoren.FlapService
import app.evnoren.FlapServiceFactory
import app.mentions.MentionsRepositoryFactory
import app.network.ConverterFactoryProvider
import app.network.NetworkInterceptorProvider
import app.storage.CacheSettings
import app.storage.ConfigStore
import app.storage.FeedCache
import app.storage.SectionCache
import com.flipboard.branch.BranchRepository
import com.flipboard.branch.BranchRepositoryFactory
import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.commentary.FlipsCommentaryViewModel
import com.flipboard.commentary.LikesCommentaryViewModel
import com.flipboard.data.models.Commentary
import com.flipboard.flip_compose.viewmodel.MagazinePickerViewModel
import com.flipboard.flip_compose.viewmodel.ZentaFenViewModel
import com.flipboard.mentions.MentionsViewModel
import flipboard.activities.ServiceLoginActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.createMagazine.CreateMagazineViewModel
import flipboard.gui.MagazineInfoViewModel
import flipboard.gui.board.HomeCarouselActivity
import flipboard.service.AppManager
import repository.MagazineRepository

/**
 * The view-model part of the application graph: the app-scoped pieces the screens' view models
 * are made from (the user, the API settings, the mentions repository), and the factory that makes
 * those view models when a screen asks for one. One per application, held by [ApplicationGraph].
 */
class ViewModelGraph(private val context: Context, private val manager: AppManager) {

    init {
        // Comments read from the server know their author; this tells them who the user is.
        Commentary.signedInUserId = { UserRepository().getUserId() }
    }

    /** One factory, so every service it makes shares its cookie jar. */
    private val flapServiceFactory = FlapServiceFactory()

    private val loginRepository by lazy { LoginRepository(UserRepository(), manager) }
    private val appConfig by lazy { CacheSettings(context) }
    private val displayConfig by lazy { SectionCache(context, manager) }
    private val localeProvider by lazy { FeedCache() }
    private val configStore by lazy { ConfigStore(manager) }

    /** One Branch repository, so every view model reads the same link data. */
    private val branchRepository by lazy {
        BranchRepositoryFactory.createRepository(
            context,
            BranchRepositoryFactory.createErrorLogger(AppProviders.serverErrorLogger()),
            AppProviders.inviteIntentFactory(context),
        )
    }

    /** The Branch repository, for links made outside a view model (a section's invite link). */
    fun branchRepository(): BranchRepository = branchRepository

    private val mentionsRepository by lazy { MentionsRepositoryFactory.createRepository(provideUploader()) }

    /** The comment sheet's repository: comments, likes and flips, without the muted authors' comments. */
    private val commentaryRepository by lazy {
        CommentaryViewModelFactory.create(
            provideUploader(),
            ProvideStringListSupplier.provide(),
            ProvideUsageEventFactory.provide(),
            ProvideCoroutineScope.provide(),
        )
    }

    /**
     * The app's API service on the shared HTTP client. Made afresh on each call, so a view model
     * made after the base URL setting changed talks to the new server.
     */
    fun provideUploader(): FlapService = FlapClientProvider.provideFlapService(
        flapServiceFactory,
        manager.networkManager.httpClient,
        configStore,
        flapInterceptor,
        networkInterceptor,
        setOf(ConverterFactoryProvider.provide()),
    )

    /** The API's URL interceptor ({uid} and the common parameters), which the shared HTTP client runs too. */
    val flapInterceptor by lazy { FlapInterceptorProvider.provideInterceptor(flapServiceFactory, appConfig, displayConfig, localeProvider, configStore, loginRepository) }

    /** The API's shared-data interceptor (the common headers), run after [flapInterceptor]. */
    val networkInterceptor by lazy { NetworkInterceptorProvider.provide(appConfig, localeProvider, displayConfig, manager.deviceInfo) }

    /** How each view model this graph knows is made, by its class. */
    private val providers: Map<Class<out ViewModel>, () -> ViewModel> = mapOf(
        ZentaFenViewModel::class.java to { ZentaFenViewModel(provideUploader()) },
        MagazinePickerViewModel::class.java to {
            MagazinePickerViewModel(
                provideUploader(),
                ProvideMagazineListSupplier.provide(),
                ProvideMagazineSupplier.provide(),
                loginRepository,
            )
        },
        MentionsViewModel::class.java to { MentionsViewModel(mentionsRepository) },
        HomeCarouselActivity.HomeViewModel::class.java to { HomeCarouselActivity.HomeViewModel(branchRepository) },
        CommentaryViewModel::class.java to {
            CommentaryViewModel(
                commentaryRepository,
                UserRepository(),
                { manager.user.getAccount(ServiceLoginActivity.SERVICE_FLIPBOARD)?.profileImage?.getLargestAvailableUrl().orEmpty() },
                ProvideContextStringSupplier.provide(context),
                ProvideStringPairFunction.provide(),
                ProvideSectionLinkHandler.provide(),
                ProvideCacheKeyBuilder.provide(),
                ProvideBranchLinkHandler.provide(),
                ProvideFourStringHandler.provide(),
                ProvideStringTripleHandler.provide(),
                ProvideUsageEventFactory.provide(),
                ProvideStringSupplier.provide(),
            )
        },
        LikesCommentaryViewModel::class.java to { LikesCommentaryViewModel(commentaryRepository) },
        FlipsCommentaryViewModel::class.java to { FlipsCommentaryViewModel(commentaryRepository) },
        MagazineInfoViewModel::class.java to {
            // One repository serves both the magazine's details and its notifications.
            val magazines = MagazineRepository()
            MagazineInfoViewModel(magazines, magazines, ProvideSectionLinkHandler.provide())
        },
        CreateMagazineViewModel::class.java to {
            CreateCustomMagazineActivity.factory().create(CreateMagazineViewModel::class.java, CreationExtras.Empty)
        },
    )

    /**
     * A factory that makes the view models this graph knows and hands any other class to
     * [delegate] (the screen's own default factory).
     */
    fun factory(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            val provider = providers[modelClass] ?: return delegate.create(modelClass, extras)
            @Suppress("UNCHECKED_CAST")
            return provider() as T
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val provider = providers[modelClass] ?: return delegate.create(modelClass)
            @Suppress("UNCHECKED_CAST")
            return provider() as T
        }
    }
}
