package ads

/**
 * How a feed asks the ad server for ads: whether ads may be returned at all and whether the first
 * request waits until the feed has been used once.
 */
data class AdOptions(
    val adsEnabled: Boolean = true,
    val loadAfterFirstTimeUsed: Boolean = false,
)
