package app.commentary

import android.os.Parcel
import android.os.Parcelable
import com.flipboard.data.models.ValidSectionLink

/**
 * The item a comment sheet is about, as its header shows it: the author's avatar and name, a
 * subtitle, and for a status post its text with the section links of its mentions.
 */
data class ContextItem(
    val id: String?,
    val avatarUrl: String?,
    val displayName: String?,
    val subtitle: String?,
    val text: String?,
    val mentions: List<ValidSectionLink>?,
    val isStatus: Boolean,
) : Parcelable {

    override fun describeContents() = 0

    /** Written in the order createFromParcel reads; a 0/1 flag keeps a null list apart from an empty one. */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(avatarUrl)
        out.writeString(displayName)
        out.writeString(subtitle)
        out.writeString(text)
        if (mentions == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(mentions.size)
            mentions.forEach { out.writeParcelable(it, flags) }
        }
        out.writeInt(if (isStatus) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContextItem> = ContextItemCreator()
    }

    class ContextItemCreator : Parcelable.Creator<ContextItem> {
        override fun createFromParcel(parcel: Parcel) = ContextItem(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                List(size) { parcel.readParcelable<ValidSectionLink>(ContextItem::class.java.classLoader)!! }
            },
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<ContextItem>(size)
    }
}
