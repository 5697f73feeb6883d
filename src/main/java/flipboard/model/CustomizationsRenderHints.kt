package flipboard.model

import com.google.gson.annotations.SerializedName

/**
 * Server hints on how an item is drawn: its card size, a style name and whether a group's
 * items are numbered.
 */
class CustomizationsRenderHints {
    var size: Size? = null
    var style: String? = null
    var numbered: Boolean? = null

    enum class Size {
        @SerializedName("small")
        Small,

        @SerializedName("medium")
        Medium,

        @SerializedName("large")
        Large
    }
}
