package flipboard.model

/**
 * One encoding of a VAST video creative: its URL, MIME type and size.
 */
class MediaFile {
    var url: String? = null
    var type: String? = null
    var width: Int = 0
    var height: Int = 0
    var bitrate: Int = 0
}
