package app.feed.items

import com.flipboard.data.models.ValidSectionLink

/**
 * Produce the first pinned link.
 *
 * @return The first pinned link, or null if none
 */
fun List<ValidSectionLink>.firstPinnedLink(): ValidSectionLink? =
    this.find { it.pinned == true }

/**
 * Produce the first featured link.
 *
 * @return The first featured link, or null if none
 */
fun List<ValidSectionLink>.firstFeaturedLink(): ValidSectionLink? =
    this.find { it.featured == true }
