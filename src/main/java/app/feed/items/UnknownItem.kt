package app.feed.items

/**
 * Items of unspecified type.
 */
class UnknownItem<T>(core: ItemCore<T>, sourceUrl: String) :
    BaseHeaderItem<T>("synthetic-client-unknown-item-type", core, sourceUrl)
