/*
 * Holds an ad's tracking strings, one per counted event, and carries them across Parcel
 * boundaries. The private Parcel constructor, reached through CREATOR, reads the fields in exactly
 * the order writeToParcel writes them. A Parcel has no field names, so adding, removing or moving
 * a field means changing both sides in step. The extension at the end wraps only the click value.
 */
package flipboard.model

import android.os.Parcel
import android.os.Parcelable
import app.feed.items.TextValue

/**
 * Tracking values of a promoted item, one per event the ad server counts.
 */
class AdMetricValues() : Parcelable {
    /**
     * Every field is optional; a null one is written and read back as null.
     */
    var viewed: String? = null
    var display: String? = null
    var flip: String? = null
    var share: String? = null
    var like: String? = null
    var click: String? = null
    var playback_percent_0: String? = null
    var playback_percent_25: String? = null
    var playback_percent_50: String? = null
    var playback_percent_75: String? = null
    var playback_percent_100: String? = null

    /**
     * Each readString pairs with the writeString at the same position; a mismatch would shift
     * every later field.
     */
    private constructor(parcel: Parcel) : this() {
        viewed = parcel.readString()
        display = parcel.readString()
        flip = parcel.readString()
        share = parcel.readString()
        like = parcel.readString()
        click = parcel.readString()
        playback_percent_0 = parcel.readString()
        playback_percent_25 = parcel.readString()
        playback_percent_50 = parcel.readString()
        playback_percent_75 = parcel.readString()
        playback_percent_100 = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(viewed)
        dest.writeString(display)
        dest.writeString(flip)
        dest.writeString(share)
        dest.writeString(like)
        dest.writeString(click)
        dest.writeString(playback_percent_0)
        dest.writeString(playback_percent_25)
        dest.writeString(playback_percent_50)
        dest.writeString(playback_percent_75)
        dest.writeString(playback_percent_100)
    }

    /**
     * Zero: the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdMetricValues> = object : Parcelable.Creator<AdMetricValues> {
            override fun createFromParcel(source: Parcel): AdMetricValues = AdMetricValues(source)
            // The framework fills the null slots when it unparcels an array.
            override fun newArray(size: Int): Array<AdMetricValues?> = arrayOfNulls(size)
        }
    }
}

/** The click tracking URL, the one reported when the item is opened. */
fun AdMetricValues.toValidAdMetrics(): TextValue = TextValue(click)
