/*
 * Plain holder of a magazine's fields, with one derived visibility check.
 */
package flipboard.model

import flipboard.service.MagazineVisibility

/**
 * A magazine as the server describes it.
 */
class Magazine {
    var remoteid: String? = null
    var title: String? = null
    var description: String? = null
    var service: String? = null
    var feedType: String? = null
    var image: Image? = null
    var imageURL: String? = null
    var magazineTarget: String? = null
    var magazineVisibility: MagazineVisibility? = null
    var magazineContributorsCanInviteOthers: Boolean = false
    var magazineDateCreated: Long = 0
    var magazineCategory: String? = null
    var magazineIsDefault: Boolean = false
    var author: Author = Author()

    /**
     * Only privateMagazine makes this false; a null visibility counts as visible.
     */
    val isMagazineVisible: Boolean
        get() = magazineVisibility != MagazineVisibility.privateMagazine
}
