package flipboard.service

import com.google.gson.annotations.SerializedName

/**
 * Visibility of a magazine; [key] is the value it is serialized as.
 */
enum class MagazineVisibility(val key: String) {
    @SerializedName("public")
    publicMagazine("public"),
    @SerializedName("private")
    privateMagazine("private");

    /**
     * Returns the serialized key, so string templates give "public" or "private" rather than the
     * constant name.
     */
    override fun toString(): String {
        return key
    }
}
