package flipboard.model

/**
 * A third-party viewability script an ad asks to run: the script URL, the vendor's key and the
 * parameters the vendor expects.
 */
data class VendorVerification(
    val apiFramework: String? = null,
    val url: String? = null,
    val vendorKey: String? = null,
    val verificationParameters: String? = null
)
