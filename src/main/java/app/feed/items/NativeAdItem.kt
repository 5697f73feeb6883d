package app.feed.items

/**
 * A native advertisement, which wraps another item together with its ad data.
 */
class NativeAdItem<T, R>(
    val item: BaseHeaderItem<T>,
    val adData: R,
    val adId: String?,
    val clickTrackingUrls: List<String>
) : BaseHeaderItem<T>("native-ad", item.core, item.sourceUrl)
