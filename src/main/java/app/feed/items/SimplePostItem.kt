package app.feed.items

/**
 * Plain incarnation of a [PostItem].
 */
class SimplePostItem<T>(
    core: ItemCore<T>,
    author: AuthorCore,
    postItemCore: PostItemCore<T>,
    sourceUrl: String
) : PostItem<T>(core, sourceUrl, author, postItemCore)
