/*
 * A section link that can be passed between Android components as a Parcelable. Its fields are
 * written by [writeToParcel] and read back in the same order by [CREATOR]. Nullable booleans and
 * [indices] go through writeValue and readValue, so a null survives the round trip. The two
 * required strings, [remoteId] and [type], fall back to an empty string when they are read back as
 * null.
 */
package com.flipboard.data.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A link to a section (user, magazine, topic, ...) found in an item or a comment. [remoteId] is
 * the section key; [indices] is the [start, length] range of the link text, when the link is
 * placed inside a text.
 */
data class ValidSectionLink(
    val remoteId: String,
    val type: String,
    val feedType: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: ValidImage? = null,
    val service: String? = null,
    val isPrivate: Boolean = false,
    val authorDisplayName: String? = null,
    val userId: String? = null,
    val username: String? = null,
    val text: String? = null,
    val avatarUrl: String? = null,
    val imageAttribution: String? = null,
    val excerpt: String? = null,
    val contentService: String? = null,
    val isTrusted: Boolean = false,
    val customIconType: String? = null,
    val linkUrls: List<String>? = null,
    val indices: List<Int>? = null,
    val pinned: Boolean? = null,
    val featured: Boolean? = null
) : Parcelable {

    /** The section id the link opens. */
    val sectionId: String
        get() = remoteId

    /** The first web URL the link carries, if any. */
    val url: String?
        get() = linkUrls?.firstOrNull()

    override fun describeContents(): Int = 0

    /**
     * The order of writes must match the reads in createFromParcel field for field. A new field
     * has to be added at the same position in both places, or every field after it is read from
     * the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(remoteId)
        dest.writeString(type)
        dest.writeString(feedType)
        dest.writeString(title)
        dest.writeString(description)
        // writeParcelable records the image's class name, so the reading side needs a class loader
        // that can find ValidImage.
        dest.writeParcelable(image, flags)
        dest.writeString(service)
        // Non-null booleans are written as the int 1 or 0 and read back with != 0.
        dest.writeInt(if (isPrivate) 1 else 0)
        dest.writeString(authorDisplayName)
        dest.writeString(userId)
        dest.writeString(username)
        dest.writeString(text)
        dest.writeString(avatarUrl)
        dest.writeString(imageAttribution)
        dest.writeString(excerpt)
        dest.writeString(contentService)
        dest.writeInt(if (isTrusted) 1 else 0)
        dest.writeString(customIconType)
        // A null list goes in as a null list, and createStringArrayList returns null for it.
        dest.writeStringList(linkUrls)
        // The list is turned into an IntArray so that writeValue stores a typed int array. For
        // example, [5, 7] is read back as listOf(5, 7), and null comes back as null.
        dest.writeValue(indices?.toIntArray())
        // Going through writeValue keeps all three states (true, false and null), which the int
        // form used for isPrivate cannot hold.
        dest.writeValue(pinned)
        dest.writeValue(featured)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ValidSectionLink> = object : Parcelable.Creator<ValidSectionLink> {
            override fun createFromParcel(source: Parcel): ValidSectionLink {
                // This loader is passed to each readValue call at the end of the list.
                val loader = ValidSectionLink::class.java.classLoader
                return ValidSectionLink(
                    remoteId = source.readString() ?: "",
                    type = source.readString() ?: "",
                    feedType = source.readString(),
                    title = source.readString(),
                    description = source.readString(),
                    image = source.readParcelable(ValidImage::class.java.classLoader),
                    service = source.readString(),
                    isPrivate = source.readInt() != 0,
                    authorDisplayName = source.readString(),
                    userId = source.readString(),
                    username = source.readString(),
                    text = source.readString(),
                    avatarUrl = source.readString(),
                    imageAttribution = source.readString(),
                    excerpt = source.readString(),
                    contentService = source.readString(),
                    isTrusted = source.readInt() != 0,
                    customIconType = source.readString(),
                    linkUrls = source.createStringArrayList(),
                    indices = (source.readValue(loader) as IntArray?)?.toList(),
                    pinned = source.readValue(loader) as Boolean?,
                    featured = source.readValue(loader) as Boolean?
                )
            }

            // Used when a parcel carries an array of links; the slots start out null.
            override fun newArray(size: Int): Array<ValidSectionLink?> = arrayOfNulls(size)
        }
    }
}
