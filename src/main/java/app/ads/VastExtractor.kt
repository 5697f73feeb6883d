/*
 * Pull pieces of a VAST response, always from the first creative's linear element; a missing level
 * at any point yields null.
 */
package app.ads

import flipboard.model.MediaFile
import flipboard.model.Vast

fun getClickTrackingUrls(vast: Vast?) = vast?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickTracking

fun getClickThroughUrl(vast: Vast?) = vast?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickThrough

fun getTrackingEvents(vast: Vast?) = vast?.ad?.creatives?.firstOrNull()?.linear?.trackingEvents?.tracking

fun getMediaFiles(vast: Vast?) = vast?.ad?.creatives?.firstOrNull()?.linear?.mediaFiles

//This is a simple strategy. It just gets the widest MP4
fun selectWidestMp4(mediaFiles: List<MediaFile>?) : MediaFile? {
    // The type must contain lowercase mp4. Ties keep the first file, and no match gives null.
    if (mediaFiles == null) return null
    return mediaFiles.filter {
        it.type?.contains("mp4") == true
    }.maxByOrNull { it.width }
}
