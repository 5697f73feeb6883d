package flipboard.io

import flipboard.model.FeedSection

/**
 * The favorites as the server sent them, cached with the version they belong to: [value] the
 * pinned sections (null when the server sent no list), [optOut] the opted-out ones.
 */
class FavoritesWithVersion(val value: List<FeedSection>?, val optOut: List<FeedSection>?, val version: Int)
