/*
 * Immutable value holding an item's identifiers, service, section details, navigation origin,
 * usage filter and flags, with hand-written value equality and Parcel serialization. writeToParcel
 * and Creator.createFromParcel must stay in lockstep: the reader consumes values in exactly the
 * order the writer emits them. The two nullable nested values, flipAttribution and filter, are
 * each preceded by a 0/1 presence int. CREATOR is exposed as a static field so the Android
 * framework can find it when unparceling.
 */
package app.commentary

import android.os.Parcel
import android.os.Parcelable

import flipboard.toolbox.usage.UsageEvent

/**
 * isPaginated defaults to true only at construction; a parceled copy keeps whatever value was
 * written.
 */
class CommentItem(
    val allowCommenting: Boolean,
    val itemId: String,
    val socialId: String,
    val service: String,
    val contextItem: ContextItem,
    val flipAttribution: FlipAttribution?,
    val sectionIdToReportWhenFlagged: String?,
    val sectionRemoteId: String,
    val sectionTitle: String?,
    val isMagazine: Boolean,
    val itemSectionGatewayId: String?,
    val navFrom: String,
    val filter: UsageEvent.Filter?,
    val isPaginated: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all fourteen properties; a new property must be added here and in hashCode so that
     * equal objects keep equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentItem) return false
        if (allowCommenting != other.allowCommenting) return false
        if (itemId != other.itemId) return false
        if (socialId != other.socialId) return false
        if (service != other.service) return false
        if (contextItem != other.contextItem) return false
        if (flipAttribution != other.flipAttribution) return false
        if (sectionIdToReportWhenFlagged != other.sectionIdToReportWhenFlagged) return false
        if (sectionRemoteId != other.sectionRemoteId) return false
        if (sectionTitle != other.sectionTitle) return false
        if (isMagazine != other.isMagazine) return false
        if (itemSectionGatewayId != other.itemSectionGatewayId) return false
        if (navFrom != other.navFrom) return false
        if (filter != other.filter) return false
        if (isPaginated != other.isPaginated) return false

        return true
    }

    /**
     * Folds the same properties with the multiply-by-31 scheme, counting booleans as 1 or 0 and
     * null properties as 0; for example, allowCommenting=true starts result at 1, and the next
     * step gives 31*1 + itemId.hashCode().
     */
    override fun hashCode(): Int {
        var result = if (allowCommenting) 1 else 0
        result = 31 * result + itemId.hashCode()
        result = 31 * result + socialId.hashCode()
        result = 31 * result + service.hashCode()
        result = 31 * result + contextItem.hashCode()
        result = 31 * result + (flipAttribution?.hashCode() ?: 0)
        result = 31 * result + (sectionIdToReportWhenFlagged?.hashCode() ?: 0)
        result = 31 * result + sectionRemoteId.hashCode()
        result = 31 * result + (sectionTitle?.hashCode() ?: 0)
        result = 31 * result + (if (isMagazine) 1 else 0)
        result = 31 * result + (itemSectionGatewayId?.hashCode() ?: 0)
        result = 31 * result + navFrom.hashCode()
        result = 31 * result + (filter?.hashCode() ?: 0)
        result = 31 * result + (if (isPaginated) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CommentItem(allowCommenting=$allowCommenting, itemId=$itemId, socialId=$socialId, service=$service, contextItem=$contextItem, flipAttribution=$flipAttribution, sectionIdToReportWhenFlagged=$sectionIdToReportWhenFlagged, sectionRemoteId=$sectionRemoteId, sectionTitle=$sectionTitle, isMagazine=$isMagazine, itemSectionGatewayId=$itemSectionGatewayId, navFrom=$navFrom, filter=$filter, isPaginated=$isPaginated)"
    }

    /**
     * Write order is the format: adding, removing or reordering a write without the matching read
     * in createFromParcel shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (allowCommenting) 1 else 0)
        parcel.writeString(itemId)
        parcel.writeString(socialId)
        parcel.writeString(service)
        contextItem.writeToParcel(parcel, flags)
        // A 0 flag means absent; 1 means the nested object's own fields follow.
        if (flipAttribution == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            flipAttribution.writeToParcel(parcel, flags)
        }
        parcel.writeString(sectionIdToReportWhenFlagged)
        parcel.writeString(sectionRemoteId)
        parcel.writeString(sectionTitle)
        parcel.writeInt(if (isMagazine) 1 else 0)
        parcel.writeString(itemSectionGatewayId)
        parcel.writeString(navFrom)
        // The enum is stored by name and restored with valueOf, so a name that valueOf does not
        // recognize throws IllegalArgumentException on reading.
        if (filter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(filter.name)
        }
        parcel.writeInt(if (isPaginated) 1 else 0)
    }

    class Creator : Parcelable.Creator<CommentItem> {
        /**
         * Kotlin evaluates named arguments in the order they are written here, and that order is
         * what keeps each read aligned with writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel) = CommentItem(
            allowCommenting = parcel.readInt() != 0,
            itemId = parcel.readString()!!,
            socialId = parcel.readString()!!,
            service = parcel.readString()!!,
            contextItem = ContextItem.CREATOR.createFromParcel(parcel),
            flipAttribution = if (parcel.readInt() == 0) null else FlipAttribution.CREATOR.createFromParcel(parcel),
            sectionIdToReportWhenFlagged = parcel.readString(),
            sectionRemoteId = parcel.readString()!!,
            sectionTitle = parcel.readString(),
            isMagazine = parcel.readInt() != 0,
            itemSectionGatewayId = parcel.readString(),
            navFrom = parcel.readString()!!,
            filter = if (parcel.readInt() == 0) null else UsageEvent.Filter.valueOf(parcel.readString()!!),
            isPaginated = parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<CommentItem>(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CommentItem> = Creator()
    }
}
