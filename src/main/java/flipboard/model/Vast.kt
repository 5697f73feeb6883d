package flipboard.model

/**
 * A VAST video ad document: the ad, its creatives and, for a linear creative, the media files,
 * click targets and tracking events.
 */
class Vast {
    var ad: Ad? = null

    class Ad {
        var creatives: List<Creative>? = null
    }

    class Creative {
        var linear: Linear? = null
    }

    class Linear {
        var duration: String? = null
        var mediaFiles: List<MediaFile>? = null
        var videoClicks: VideoClicks? = null
        var trackingEvents: TrackingEvents? = null
    }

    class VideoClicks {
        var clickThrough: String? = null
        var clickTracking: List<String>? = null
    }

    class TrackingEvents {
        var tracking: List<Tracking>? = null
    }

    /** A URL to call when [event] ("start", "firstQuartile", "complete", ...) happens. */
    class Tracking {
        var event: String? = null
        var url: String? = null
    }
}
