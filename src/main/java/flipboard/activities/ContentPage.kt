package flipboard.activities

/** A page of content: its type says how [pageContent] is shown. */
internal open class ContentPage(
    val pageType: Int,
    val pageContent: String,
)
