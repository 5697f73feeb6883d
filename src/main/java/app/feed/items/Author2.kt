/*
 * The author fields that AuthorCore implements and that several item classes forward to it.
 */
package app.feed.items

import com.flipboard.data.models.ValidSectionLink

interface Author2 {
    val authorDisplayName: String?
    val authorSectionLink: ValidSectionLink?
}
