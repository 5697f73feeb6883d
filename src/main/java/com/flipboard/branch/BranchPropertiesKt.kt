/*
 * Copies the fields of a BranchProperties into a Branch LinkProperties as control parameters, so a
 * link generated from it carries them.
 */
package com.flipboard.branch

import com.flipboard.data.models.BranchProperties
import io.branch.referral.util.LinkProperties

fun LinkProperties.addBranchProperties(
    branchProperties: BranchProperties
): LinkProperties {
    addControlParameter("remote_id", branchProperties.remoteId)
    addControlParameter("section_title", branchProperties.sectionTitle)
    addControlParameter("from_user_name", branchProperties.userName)
    addControlParameter("from_user_image", branchProperties.userImageUrl)
    addControlParameter("from_user_id", branchProperties.userFromId)
    addControlParameter("from_user", branchProperties.userFromSectionId)
    // The backslash keeps Kotlin from reading the dollar sign as a string template.
    addControlParameter("\$desktop_url", branchProperties.desktopUrl)
    return this
}
