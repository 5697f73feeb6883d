package flipboard.service

import com.google.gson.annotations.SerializedName as c_2

/**
 * Visibility of a magazine; [key] is the value it is serialized as.
 */
enum class MagazineVisibility(val key: String) {
    @c_2("public")
    publicMagazine("public"),
    @c_2("private")
    privateMagazine("private");

    /**
     * Returns the serialized key, so string templates give "public" or "private" rather than the
     * constant name.
     */
    override fun toString(): String {
        return key
    }
}
