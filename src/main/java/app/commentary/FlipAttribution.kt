package app.commentary

import android.os.Parcel
import android.os.Parcelable
import com.flipboard.data.models.ValidSectionLink

/**
 * Attribution details of a flip.
 *
 * @param captionText The caption of the flip.
 * @param sectionLinks The section links of the flip.
 * @param authorDisplayName The display name of the flip's author.
 * @param authorAvatarUrl The avatar image URL of the flip's author.
 * @param targetMagazineTitle The title of the flip's target magazine.
 * @param dateCreated The creation date.
 * @param contextItemIsStatus True if the context item is a status.
 * @param isContextItem True if this is a context item.
 */
data class FlipAttribution(
    val captionText: String?,
    val sectionLinks: List<ValidSectionLink>?,
    val authorDisplayName: String?,
    val authorAvatarUrl: String?,
    val targetMagazineTitle: String?,
    val dateCreated: Long?,
    val contextItemIsStatus: Boolean,
    val isContextItem: Boolean,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Fields are written in exactly the order createFromParcel reads them, so any reorder or
     * insertion must be mirrored there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(captionText)

        // A 0/1 presence flag keeps null apart from an empty list; the size follows only when the
        // flag is 1.
        if (sectionLinks == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sectionLinks.size)
            sectionLinks.forEach { out.writeParcelable(it, flags) }
        }
        out.writeString(authorDisplayName)
        out.writeString(authorAvatarUrl)
        out.writeString(targetMagazineTitle)

        // writeLong cannot encode null, so the same presence flag precedes the value.
        if (dateCreated == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(dateCreated)
        }
        out.writeInt(if (contextItemIsStatus) 1 else 0)
        out.writeInt(if (isContextItem) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlipAttribution> = FlipAttributionCreator()
    }

    class FlipAttributionCreator : Parcelable.Creator<FlipAttribution> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = FlipAttribution(
            parcel.readString(),
            if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // readParcelable can return null entries; the unchecked cast keeps them in the
                // list rather than dropping them.
                ArrayList<ValidSectionLink?>(size).apply {
                    repeat(size) {
                        add(parcel.readParcelable<ValidSectionLink>(FlipAttribution::class.java.classLoader))
                    }
                } as List<ValidSectionLink>
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<FlipAttribution>(size)
    }
}
