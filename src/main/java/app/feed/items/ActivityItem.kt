/*
 * An "activity" feed item that points at another item through refersTo and forwards its author
 * fields to AuthorCore.
 */
package app.feed.items

class ActivityItem<SR>(
    core: ItemCore<SR>,
    private val author: AuthorCore,
    val refersTo: BaseItem<SR>
) : BaseItem<SR>("activity", core), Author2 by author
