/*
 * Sets up one shared Picasso instance on an OkHttp client with its own disk cache, and builds
 * chainable requests that load a feed image into an ImageView, an FLMediaView, a Bitmap, raw bytes
 * or a response body. A request stores its options in RealImageRequest fields and picks a URL from
 * its image source, sized to the screen or the view, falling back to a plain URL. At load time it
 * chooses among four paths: a placeholder with on-demand loading when the image is not yet cached,
 * GIF decoding into a Movie, an immediate Picasso load, or a Picasso load deferred until the view
 * has a nonzero size. Concurrent GIF loads of one URL share a single download through
 * drawableCache, and decoded Movies are kept weakly in movieCache; both maps are guarded by the
 * movieCache lock.
 */
package app.feed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.collection.ArrayMap
import com.flipboard.data.models.ValidImage
import com.squareup.picasso.Callback
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import config.ImageCacheSettings
import extensions.AndroidUtil
import extensions.IoUtil
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import flipboard.app.flipping.FlippingContainer
import flipboard.gui.FLMediaView
import flipboard.gui.MovieDrawable
import flipboard.model.Image
import flipboard.service.AppManager
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import app.rx.ActionCallback
import app.rx.LoggingObserver
import java.util.Optional
import reactive.RxBindings
import resources.R
import okhttp3.Cache
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import app.ext.DimensionUtils
import com.jakewharton.rxbinding4.view.globalLayouts
import com.jakewharton.rxbinding4.view.layoutChanges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

/**
 * Kotlin runs init on first access to this object. Requests exist only through create(), so the
 * Picasso singleton is always installed before any request calls Picasso.get().
 */
object ImageManager {
    /**
     * Disk cache behind httpClient. Its size is the configured megabyte count with a floor of 32:
     * a setting of 10 gives 32 MB (33,554,432 bytes), and a setting of 100 gives 100 MB.
     */
    private val downloadCache: Cache by lazy {
        Cache(
            AppManager.getInstance().getAppContext().let { ctx ->
                HttpUtil.getCacheDir(ctx, "image-download-cache", true)
            },
            (Math.max(32, ImageCacheSettings.current().getSizeMegabytes()) * 1024 * 1024).toLong()
        )
    }

    /**
     * Name of a directory under the app cache dir that init deletes once. clearedCacheKey is the
     * preference flag that records that the deletion has run.
     */
    private var diskCacheName = "image_manager_disk_cache"
    private var clearedCacheKey = "has_cleared_old_glide_cache"

    /**
     * Built lazily from the app's shared client, with downloadCache added. In OkHttp the network
     * interceptor sees only real network exchanges, while the application interceptor runs first
     * on every call, cache hits included. init touches this client while building Picasso, so both
     * lazies are forced then.
     */
    val httpClient: OkHttpClient by lazy {
        val builder = AppManager.getInstance().getNetworkManager().getHttpClient().newBuilder()
        builder.cache(downloadCache)
        builder.networkInterceptors().add(ImageNetworkInterceptor())
        builder.addInterceptor(UrlNormalizeInterceptor())
        builder.build()
    }

    /**
     * Decoded GIF movies keyed by URL and held weakly, so a lookup can find a cleared reference
     * and must check get() for null. The monitor of this map also guards drawableCache.
     */
    val movieCache = ArrayMap<String, WeakReference<Movie>>(16)
    /**
     * In-flight GIF downloads keyed by URL. Each value is a shared observable, so callers for the
     * same URL join one download; doFinally removes the entry once the download ends or its last
     * subscriber leaves.
     */
    val drawableCache: MutableMap<String, Observable<out Drawable>> = ArrayMap()
    /**
     * Debug logging channel for the GIF path. Only this object can replace it.
     */
    var gifLoadingLog: Logger = Logger.create("gif_loading")
        private set

    /**
     * Kept so clearMemoryCache can empty Picasso's memory cache. It is assigned in init before
     * Picasso is built.
     */
    private var picassoMemoryCache: LruCache

    // Strong references, as Picasso only holds its targets weakly
    private val pendingTargets = LinkedHashSet<Target>()

    /**
     * Picasso.setSingletonInstance has to run before anything calls Picasso.get(), which is why it
     * sits in the object initializer.
     */
    init {
        val ctx = AppManager.getInstance().getAppContext()
        picassoMemoryCache = LruCache(ctx)
        Picasso.setSingletonInstance(
            Picasso.Builder(ctx)
                .memoryCache(picassoMemoryCache)
                .downloader(OkHttp3Downloader(httpClient))
                .build()
        )

        // One-time cleanup. The delete is deferred by one second, and the flag is written only
        // after the delete, so if the process dies first the cleanup runs again on the next start.
        if (!AppManager.getInstance().getPrefs().getBoolean(clearedCacheKey, false)) {
            AppManager.getInstance().runDelayed(1000L) {
                val cacheDir = ctx.cacheDir
                if (cacheDir != null) {
                    IoUtil.deleteRecursively(File(cacheDir, diskCacheName))
                }
                AppManager.getInstance().getPrefs().edit().putBoolean(clearedCacheKey, true).apply()
            }
        }
    }

    /**
     * Evicts every entry from the OkHttp image disk cache. Failures are only logged at debug
     * level, so callers get no signal that eviction failed.
     */
    @JvmStatic
    fun clearDiskCache() {
        try {
            downloadCache.evictAll()
        } catch (e: IOException) {
            // The tag is the bare app tag for the main logger and "tag: name" for any other
            // logger; the GIF log calls below build their tags the same way.
            val log = Logger.getDefault()
            if (log.isEnabled()) {
                Log.d(
                    if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                    "And exception occurred when clearing image disk cache",
                    e
                )
            }
        } catch (e: InterruptedException) {
            val log = Logger.getDefault()
            if (log.isEnabled()) {
                Log.d(
                    if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                    "And exception occurred when clearing image disk cache",
                    e
                )
            }
        }
    }

    /**
     * Clears Picasso's memory cache only. movieCache and drawableCache keep their entries.
     */
    @JvmStatic
    fun clearMemoryCache() {
        picassoMemoryCache.clear()
    }

    /**
     * Returns a fresh request per call. Options accumulate in that instance, so reusing one
     * builder carries earlier options into later loads.
     */
    @JvmStatic
    fun create(application: Context): ImageRequestBuilder = RealImageRequest(application)

    /**
     * Mutable request. Every option method sets a field and returns this, and the loading methods
     * read those fields at call time, so options must be set before loading starts.
     */
    private class RealImageRequest(private val context: Context) : ImageRequest {
        // Set by into(FLMediaView) and loadInto. When it is present, the on-demand and GIF paths
        // become possible and load priority follows its visibility.
        var mediaView: FLMediaView? = null
            private set
        // Zero means no resource; only positive values are used as placeholders.
        private var placeholderRes: Int = 0
        private var placeholderDrawable: Drawable? = null
        private var noPlaceholderFade = false
        private var scaleType: ImageView.ScaleType? = null
        // When resize() has been called, Picasso loads add a ShapeTransformation built from
        // resizeWidth and resizeHeight; useDefaultSize passes 0 and -1.
        private var resizeEnabled = false
        private var resizeWidth = 0
        private var resizeHeight = -1
        // When true, GIF URLs go through Picasso as still images.
        private var gifSupportDisabledFlag = false
        // When true, into and loadImage skip the on-demand cache check and load directly.
        private var skipCache = false
        // Without this flag, bitmaps are decoded as RGB_565, at 2 bytes per pixel instead of 4.
        private var useArgb8888 = false
        private var imageSource: ImageSource? = null
        private var fallbackUrl: String? = null
        // Cleared by noFade(), which makes Picasso show the image without fading it in.
        private var fadeEnabled = true
        private var circle = false

        override fun fitCenter(): ImageRequest {
            scaleType = ImageView.ScaleType.FIT_CENTER
            return this
        }

        override fun placeholder(drawable: Drawable): ImageRequest {
            placeholderDrawable = drawable
            return this
        }

        override fun placeholderRes(res: Int): ImageRequest {
            placeholderRes = res
            return this
        }

        // Same as resize(0, -1): the transformation is enabled with a width of 0 and a height of
        // -1.
        override fun useDefaultSize(): ImageRequest = resize(0, -1)

        override fun resize(width: Int, height: Int): ImageRequest {
            resizeEnabled = true
            resizeWidth = width
            resizeHeight = height
            return this
        }

        override fun useArgb8888(): ImageRequestBuilder {
            useArgb8888 = true
            return this
        }

        override fun asCircle(): ImageRequestBuilder {
            circle = true
            return this
        }

        // Loads the screen-sized URL as a Bitmap at the given target size. A non-positive width or
        // height throws synchronously instead of returning an error observable, while a missing
        // URL is reported and returned as an error observable.
        override fun toBitmap(width: Int, height: Int): Observable<Bitmap> {
            if (width > 0 && height > 0) {
                val url = getImageUrl()
                if (url == null) {
                    val exception = RuntimeException("No valid image to load")
                    exception.printStackTrace()
                    LocationErrorReporter.report(exception, null)
                    return Observable.error(exception)
                }
                // Subscribing on the main thread runs this block there, and Picasso delivers
                // target callbacks on the main thread, so pendingTargets is changed from one
                // thread.
                return Observable.create<Bitmap> { emitter ->
                    val requestCreator = Picasso.get().load(url).priority(getPriority())
                    applyResize(width, height, requestCreator)
                    // Picasso applies custom transformations in the order they were added, so a
                    // focus crop added by applyResize runs before the shape and circle transforms.
                    if (resizeEnabled) requestCreator.transform(ShapeTransformation(resizeWidth, resizeHeight))
                    if (circle) requestCreator.transform(CircleTransformation())
                    requestCreator.config(if (useArgb8888) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                    val target = object : Target {
                        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                            emitter.onError(e)
                            pendingTargets.remove(this)
                        }

                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            emitter.onNext(bitmap)
                            emitter.onComplete()
                            pendingTargets.remove(this)
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }
                    // Disposal can happen on any thread, so cancellation is posted to the UI
                    // thread, where Picasso's cancelRequest must run.
                    emitter.setCancellable {
                        AppManager.getInstance().runOnUiThread {
                            Picasso.get().cancelRequest(target)
                            pendingTargets.remove(target)
                        }
                    }
                    // The target is added before into() is posted, so it is strongly held for the
                    // whole load. It is removed by the success or failure callback, or on cancellation.
                    pendingTargets.add(target)
                    AppManager.getInstance().runOnUiThread { requestCreator.into(target) }
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
            // Reached only when width or height is zero or negative.
            if (Logger.MAIN.isEnabled()) {
                Log.e(Logger.getTag(), "Width and height are ${width}x$height")
            }
            throw IllegalArgumentException("Width and height must be > 0")
        }

        // Unlike fetchResponse, a missing URL yields null here rather than an error observable.
        override fun fetchRawBytes(): Observable<Optional<Pair<ByteArray, String>>>? {
            val url = getImageUrl()
            if (url == null) {
                LocationErrorReporter.report(RuntimeException("No valid image to load"))
                return null
            }
            return HttpUtil.downloadBytes(url, httpClient)
        }

        // mediaView is stored before delegating so into(ImageView) can size the media view and
        // take the on-demand or GIF path.
        override fun into(mediaView: FLMediaView) {
            this.mediaView = mediaView
            into(mediaView.getOrCreateImageView())
        }

        override fun noFade(): ImageRequest {
            fadeEnabled = false
            return this
        }

        override fun centerCrop(): ImageRequest {
            scaleType = ImageView.ScaleType.CENTER_CROP
            return this
        }

        // Checks the URL for the given size, which can differ from the screen-sized URL the
        // loading paths use. Without a URL this returns false.
        override fun isCached(width: Int, height: Int): Boolean {
            val url = getUrl(width, height) ?: return false
            return HttpUtil.isCached(url, httpClient)
        }

        // With fitCenter and no focus crop, applyResize uses resize(MAX,
        // MAX).onlyScaleDown().centerInside(), so the bitmap keeps its decoded size: a 1200x800
        // image stays 1200x800.
        override fun maxSize(): Observable<Bitmap> = fitCenter().toBitmap(Int.MAX_VALUE, Int.MAX_VALUE)

        // Returns null when there is no URL.
        override fun getCachedBytes(): Pair<ByteArray, MediaType>? {
            val url = getImageUrl()
            return if (url != null) HttpUtil.getCachedBytes(url, httpClient) else null
        }

        // Observable counterpart of into(FLMediaView); it emits the image view when its path
        // finishes.
        override fun loadInto(mediaView: FLMediaView): Observable<View> {
            this.mediaView = mediaView
            return loadImage(mediaView.getOrCreateImageView())
        }

        override fun fetchResponse(): Observable<ResponseBody> {
            return getImageUrl()?.let { HttpUtil.download(it, httpClient) }
                ?: Observable.error(NullPointerException("url is null"))
        }

        override fun skipCache(): ImageRequest {
            skipCache = true
            return this
        }

        // Chooses the first matching path: in on-demand mode with a media view and caching
        // allowed, it checks the cache; otherwise a GIF URL loads as a Movie; otherwise an already
        // laid-out view loads at once; otherwise the load waits for the first layout with a
        // nonzero size. Errors are only printed.
        override fun into(imageView: ImageView) {
            // The media view gets the source dimensions before loading starts, whichever path
            // follows.
            imageSource?.let { mediaView?.setImageSize(it.imageWidth(), it.imageHeight()) }
            val url = getImageUrl()
            val mediaView = this.mediaView
            if (url != null && mediaView != null && !skipCache &&
                AppManager.getInstance().getNetworkManager().loadImagesOnDemand()
            ) {
                loadWithCacheCheck(url, imageView, mediaView)
                    .subscribe(LoggingSubscriber())
            } else if (!gifSupportDisabledFlag && mediaView != null && isGifUrl()) {
                // A GIF failure, such as an invalid movie, falls back to a still-image Picasso
                // load.
                loadGif(imageView).bindTo(imageView)
                    .onErrorResumeNext { loadWithPicasso(imageView) }
                    .subscribe(LoggingSubscriber())
            } else if (imageView.width > 0 && imageView.height > 0) {
                loadIntoView(imageView)
            } else {
                // loadIntoView builds its URL from the view size, so this waits until layout gives
                // the view both dimensions.
                imageView.layoutChanges()
                    .filter { imageView.width > 0 && imageView.height > 0 }
                    .firstElement()
                    .doOnSuccess { loadIntoView(imageView) }
                    .compose(RxBindings.bindToView(imageView))
                    .subscribe(LoggingObserver())
            }
        }

        // Null clears the source, leaving only fallbackUrl to load; the same holds for withImage.
        override fun withValidImage(validImage: ValidImage?): ImageRequest {
            imageSource = if (validImage != null) ValidImageSource(validImage) else null
            return this
        }

        override fun withImage(image: Image?): ImageRequest {
            imageSource = if (image != null) ModelImageSource(image) else null
            return this
        }

        override fun withFallbackUrl(url: String?): ImageRequest {
            fallbackUrl = url
            return this
        }

        // Uses the source's URL for this size. When there is no source, or the source returns
        // null, fallbackUrl is used.
        private fun getUrl(width: Int, height: Int): String? {
            val imageSource = this.imageSource
            return imageSource?.urlForSize(width, height) ?: fallbackUrl
        }

        // Uses the source's original URL rather than a sized variant, falling back the same way.
        private fun getGifUrl(): String? {
            val imageSource = this.imageSource
            return imageSource?.originalUrl() ?: fallbackUrl
        }

        // Precedence is explicit drawable, then resource, then the first placeholder color; if
        // none applies, the view is cleared so it does not keep showing an earlier image.
        private fun setPlaceholder(target: ImageView) {
            val imageSource = this.imageSource
            val placeholderDrawable = this.placeholderDrawable
            if (placeholderDrawable != null) {
                target.setImageDrawable(placeholderDrawable)
            } else if (placeholderRes > 0) {
                target.setImageResource(placeholderRes)
            } else if (imageSource != null && imageSource.placeholderColors().isNotEmpty()) {
                target.setImageDrawable(ColorDrawable(imageSource.placeholderColors()[0]))
            } else {
                target.setImageDrawable(null)
            }
        }

        // With a focus point and no explicit scale type, crops around that point to exactly width
        // x height and needs both to be positive, so 0x0 throws. Otherwise Picasso resizes, never
        // scaling up: CENTER_CROP or no scale type crops to fill, FIT_CENTER fits inside, and any
        // other type only resizes. Example: a 300x200 view with no focus point gives resize(300,
        // 200).onlyScaleDown().centerCrop().
        private fun applyResize(width: Int, height: Int, requestCreator: RequestCreator) {
            val focusPoint = imageSource?.focusPoint()
            if (focusPoint != null && scaleType == null) {
                if (!(width > 0 && height > 0)) {
                    throw IllegalArgumentException("Invalid width or height $width x $height")
                }
                requestCreator.transform(FocusCropTransformation(width, height, focusPoint))
            } else {
                requestCreator.resize(width, height).onlyScaleDown()
                when (scaleType) {
                    ImageView.ScaleType.CENTER_CROP, null -> requestCreator.centerCrop()
                    ImageView.ScaleType.FIT_CENTER -> requestCreator.centerInside()
                    else -> {}
                }
            }
        }

        // Screen-sized URL, used for the existence checks, cache checks, bitmaps, bytes and
        // responses. Only loadIntoView uses the view-sized URL.
        private fun getImageUrl(): String? {
            val imageSource = this.imageSource
            return imageSource?.urlForSize(DimensionUtils.getScreenWidth(), DimensionUtils.getScreenHeight()) ?: fallbackUrl
        }

        // Loads for a visible media view run at HIGH priority, hidden ones at LOW, and loads
        // without a media view at NORMAL.
        private fun getPriority(): Picasso.Priority {
            val mediaView = this.mediaView
            return when {
                mediaView == null -> Picasso.Priority.NORMAL
                mediaView.isVisibleToUser() -> Picasso.Priority.HIGH
                else -> Picasso.Priority.LOW
            }
        }

        // A null or blank URL shows the placeholder and emits the view at once, without loading
        // anything.
        private fun loadImage(imageView: ImageView): Observable<View> {
            val mediaView = this.mediaView
            val imageSource = this.imageSource
            if (imageSource != null && mediaView != null) {
                mediaView.setImageSize(imageSource.imageWidth(), imageSource.imageHeight())
            }
            val url = getImageUrl()
            if (url != null && url.isNotBlank()) {
                return if (mediaView != null && !skipCache &&
                    AppManager.getInstance().getNetworkManager().loadImagesOnDemand()
                ) {
                    loadWithCacheCheck(url, imageView, mediaView)
                } else {
                    startLoadingCached(imageView)
                }
            }
            setPlaceholder(imageView)
            return Observable.just<View>(imageView)
        }

        // Reads imageView.width and height, so it must run after layout. With an emitter, the
        // emitter gets the view and completes on success, or gets the error on failure; without
        // one, the load is fire-and-forget.
        private fun loadIntoView(imageView: ImageView, callback: ObservableEmitter<View>? = null) {
            val imageSource = this.imageSource
            val builder = Picasso.get()
                .load(getUrl(imageView.width, imageView.height))
                .priority(getPriority())

            applyResize(imageView.width, imageView.height, builder)

            val placeholderDrawable = this.placeholderDrawable
            // Same precedence as setPlaceholder, except that without any placeholder Picasso's
            // default is left in place.
            when {
                placeholderDrawable != null -> builder.placeholder(placeholderDrawable)
                placeholderRes > 0 -> builder.placeholder(placeholderRes)
                imageSource != null -> {
                    val colors = imageSource.placeholderColors()
                    if (colors.isNotEmpty()) {
                        builder.placeholder(ColorDrawable(colors[0]))
                    }
                }
            }

            if (!fadeEnabled) builder.noFade()
            if (resizeEnabled) builder.transform(ShapeTransformation(resizeWidth, resizeHeight))
            if (circle) builder.transform(CircleTransformation())
            builder.config(if (useArgb8888) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)

            if (callback != null) {
                builder.into(imageView, object : Callback {
                    override fun onSuccess() {
                        callback.onNext(imageView)
                        callback.onComplete()
                    }

                    override fun onError(e: Exception) {
                        callback.onError(e)
                    }
                })
            } else {
                builder.into(imageView)
            }
        }

        // The cache lookup runs on the io scheduler and its result is handled on the main thread.
        // A cached image loads normally; an uncached one gets a placeholder, this request is
        // handed to the media view through setOnDemandImageUrl, and the view is emitted without
        // downloading.
        private fun loadWithCacheCheck(url: String, imageView: ImageView, mediaView: FLMediaView): Observable<View> {
            return Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map { HttpUtil.isCached(it, httpClient) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { fromCache ->
                    if (fromCache) {
                        startLoadingCached(imageView)
                    } else {
                        setPlaceholder(imageView)
                        mediaView.setOnDemandImageUrl(this)
                        Observable.just<View>(imageView)
                    }
                }
        }

        // Takes the GIF path when it applies, with a Picasso fallback on failure, and otherwise
        // loads through Picasso.
        private fun startLoadingCached(imageView: ImageView): Observable<View> {
            return if (!gifSupportDisabledFlag && mediaView != null && isGifUrl()) {
                loadGif(imageView).bindTo(imageView)
                    .onErrorResumeNext { loadWithPicasso(imageView) }
            } else {
                loadWithPicasso(imageView)
            }
        }

        // Checks for a missing screen-sized URL first and returns an error before any view state
        // changes.
        private fun loadWithPicasso(imageView: ImageView): Observable<View> {
            val exception = if (getImageUrl() == null) RuntimeException("No valid image to load") else null
            if (exception != null) {
                return Observable.error(exception)
            }
            // Completes the load that was previously started for this view
            (imageView.getTag(R.id.image_load_subscriber) as io.reactivex.rxjava3.core.Emitter<*>?)?.onComplete()

            // Remembers this load's emitter so doFinally clears the view tag only when no newer
            // load has replaced it.
            var subscriber: io.reactivex.rxjava3.core.Emitter<*>? = null
            // Emits the view now and again on every global layout, keeping the first emission
            // where both dimensions are positive, so the load starts once the view is measured.
            return Observable.just(imageView)
                .mergeWith(imageView.globalLayouts().map { imageView })
                .filter { it.width > 0 && it.height > 0 }
                .take(1L)
                .flatMap { view ->
                    Observable.create<View> { emitter ->
                        subscriber = emitter
                        // Stored on the view so the next loadWithPicasso for the same view can
                        // complete this one first.
                        imageView.setTag(R.id.image_load_subscriber, emitter)
                        loadIntoView(view, emitter)
                    }
                }
                .doFinally {
                    if (subscriber === imageView.getTag(R.id.image_load_subscriber)) {
                        imageView.setTag(R.id.image_load_subscriber, null)
                    }
                }
                .bindTo(imageView)
        }

        // Shows an explicit placeholder, resets progress, and then either wraps a cached Movie or
        // joins or starts a shared download that decodes one. Each subscriber puts the result into
        // its own view.
        @Suppress("UNCHECKED_CAST")
        private fun loadGif(imageView: ImageView): Observable<View> {
            val placeholderDrawable = this.placeholderDrawable
            if (placeholderDrawable != null) {
                imageView.setImageDrawable(placeholderDrawable)
            } else if (placeholderRes > 0) {
                imageView.setImageResource(placeholderRes)
            }

            mediaView?.setDownloadProgress(0f)
            // Creating the updater tags the image view, so a later load on the same view makes
            // this updater stop reporting.
            val progressUpdater = if (mediaView != null) DownloadProgressUpdater(mediaView, imageView) else null

            // The placeholder and progress are set before this check, so they stay in place when
            // the URL is null.
            val gifUrl = getGifUrl() ?: return Observable.error(NullPointerException("gifUrl is null"))
            // The weak reference may already be cleared, in which case the GIF is downloaded
            // again.
            val cachedMovie = synchronized(movieCache) {
                movieCache[gifUrl]?.get()?.let { MovieDrawable(it) }
            }

            val observable: Observable<Drawable>
            if (cachedMovie != null) {
                val log = gifLoadingLog
                if (log.isEnabled()) {
                    Log.d(
                        if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                        "Already had drawable for url: $gifUrl"
                    )
                }
                observable = Observable.just<Drawable>(cachedMovie)
            } else {
                // The check and the registration happen under the same lock, so two callers for
                // one URL cannot both start a download.
                observable = synchronized(movieCache) {
                    val created = drawableCache[gifUrl] as Observable<Drawable>?
                        ?: HttpUtil.download(gifUrl, httpClient)
                            .observeOn(Schedulers.computation())
                            .map<Drawable> { body ->
                                val source = body.source()
                                // Counts bytes as Movie reads them and reports the fraction of the
                                // content length; for example, 250,000 of 1,000,000 bytes gives
                                // 0.25.
                                val movie = Movie.decodeStream((object : ForwardingSource(source) {
                                    private var totalBytesRead = 0L

                                    override fun read(sink: Buffer, byteCount: Long): Long {
                                        val bytesRead = super.read(sink, byteCount)
                                        totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                                        progressUpdater?.update(totalBytesRead.toFloat() / body.contentLength())
                                        return bytesRead
                                    }
                                }).buffer().inputStream())
                                IoUtil.closeQuietly(body)
                                // A null or zero-length movie becomes an error, which the callers
                                // of loadGif turn into a Picasso fallback.
                                if (movie == null || movie.duration() <= 0) {
                                    throw RuntimeException("Invalid movie")
                                }
                                synchronized(movieCache) {
                                    val log = gifLoadingLog
                                    if (log.isEnabled()) {
                                        Log.d(
                                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                                            "Saving Movie to weak cache for url: $gifUrl"
                                        )
                                    }
                                    movieCache[gifUrl] = WeakReference(movie)
                                }
                                MovieDrawable(movie)
                            }
                            .doFinally {
                                // Runs on completion, error or final unsubscribe, so a failed or
                                // abandoned download is not reused.
                                synchronized(movieCache) {
                                    drawableCache.remove(gifUrl)
                                    val log = gifLoadingLog
                                    if (log.isEnabled()) {
                                        Log.d(
                                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                                            "Unsubscribed, removing observable, for url: $gifUrl, ${drawableCache.size} left"
                                        )
                                    }
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .share()
                    val log = gifLoadingLog
                    if (log.isEnabled()) {
                        Log.d(
                            if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                            "Caching observable for url: $gifUrl, ${drawableCache.size} cached"
                        )
                    }
                    // Registered before any subscription, so a caller arriving before this
                    // download ends joins it.
                    drawableCache[gifUrl] = created
                    created
                }
            }

            return observable
                .doOnNext { onDrawableLoaded(imageView, gifUrl, it) }
                .map<View> { imageView }
        }

        // Starts the animation only if the media view, when there is one, and the image view are
        // visible on screen. It also refreshes any enclosing FlippingContainer and marks progress
        // complete.
        private fun onDrawableLoaded(imageView: ImageView, url: String, drawable: Drawable) {
            val log = gifLoadingLog
            if (log.isEnabled()) {
                Log.d(
                    if (log === Logger.MAIN) Logger.getTag() else Logger.getTag() + ": " + log.getName(),
                    "Got result for url: $url"
                )
            }
            imageView.setImageDrawable(drawable)
            if (drawable is Animatable) {
                var isVisible = true
                val mediaView = this.mediaView
                if (mediaView != null) {
                    isVisible = mediaView.isVisibleToUser()
                    AndroidUtil.findParentOfType(mediaView, FlippingContainer::class.java)?.refresh()
                    mediaView.setDownloadProgress(1f)
                }
                if (isVisible && AndroidUtil.isVisibleOnScreen(imageView)) {
                    drawable.start()
                }
            }
        }

        fun isGifUrl(): Boolean {
            val imageSource = this.imageSource
            return (imageSource == null || !imageSource.isStatic()) &&
                MimeTypeMap.getFileExtensionFromUrl(getGifUrl()) == "gif"
        }
    }

    /**
     * Rebuilds each request with its URL passed as a string. As an application interceptor it runs
     * before the cache and the network.
     */
    private class UrlNormalizeInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val normalizedUrl = request.url.toString()
            return chain.proceed(request.newBuilder().url(normalizedUrl).build())
        }
    }

    /**
     * Subscriber for fire-and-forget loads, which only prints errors.
     */
    class LoggingSubscriber : ActionCallback<View>() {
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reports GIF download progress to a media view. It tags the image view at creation and drops
     * both references once the view's tag points elsewhere.
     */
    class DownloadProgressUpdater(
        private var mediaView: FLMediaView?,
        private var imageView: ImageView?
    ) : Runnable {
        private var progress = 0f

        init {
            imageView?.setTag(R.id.download_progress_updater, this)
        }

        /**
         * Called from the decoding thread for each read. It stores the value and posts itself
         * through AppManager, so the media view is updated in run().
         */
        fun update(progress: Float) {
            if (mediaView != null) {
                val view: View? = imageView
                if (view?.getTag(R.id.download_progress_updater) === this) {
                    this.progress = progress
                    AppManager.getInstance().post(this)
                } else {
                    // The view has been reused for another load
                    mediaView = null
                    imageView = null
                }
            }
        }

        override fun run() {
            mediaView?.setDownloadProgress(progress)
        }
    }

    /**
     * Loading stage. It redeclares the shared option methods to return ImageRequest, so chains
     * after with* stay on this type.
     */
    interface ImageRequest : ImageRequestBuilder {
        fun toBitmap(width: Int, height: Int): Observable<Bitmap>

        fun fetchRawBytes(): Observable<Optional<Pair<ByteArray, String>>>?

        fun into(mediaView: FLMediaView)

        fun into(imageView: ImageView)

        fun noFade(): ImageRequest

        fun centerCrop(): ImageRequest

        fun isCached(width: Int, height: Int): Boolean

        fun maxSize(): Observable<Bitmap>

        fun getCachedBytes(): Pair<ByteArray, MediaType>?

        fun loadInto(mediaView: FLMediaView): Observable<View>

        fun fetchResponse(): Observable<ResponseBody>

        fun skipCache(): ImageRequest

        override fun fitCenter(): ImageRequest

        override fun placeholder(drawable: Drawable): ImageRequest

        override fun placeholderRes(res: Int): ImageRequest

        override fun useDefaultSize(): ImageRequest

        fun resize(width: Int, height: Int): ImageRequest
    }

    /**
     * Setup stage. Only the with* methods return ImageRequest, so a source or fallback URL must be
     * given before any loading method can be called.
     */
    interface ImageRequestBuilder {
        fun fitCenter(): ImageRequestBuilder

        fun placeholder(drawable: Drawable): ImageRequestBuilder

        fun placeholderRes(res: Int): ImageRequestBuilder

        fun useDefaultSize(): ImageRequestBuilder

        /**
         * Returns ImageRequestBuilder even when called on an ImageRequest, so a with* call must
         * follow before loading; the same holds for asCircle.
         */
        fun useArgb8888(): ImageRequestBuilder

        /** Crops the loaded image to a circle, e.g. for avatars. */
        fun asCircle(): ImageRequestBuilder

        fun withImage(image: Image?): ImageRequest

        fun withValidImage(validImage: ValidImage?): ImageRequest

        fun withFallbackUrl(url: String?): ImageRequest
    }
}
