package flipboard.model

/**
 * The brand-safety targeting keys the ad service computed for one content URL.
 */
class BrandSafetyKeys {
    var url: String? = null
    var keys: List<String> = emptyList()
}
