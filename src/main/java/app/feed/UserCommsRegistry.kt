/*
 * Defines a fixed catalogue of in-app communications (dialogs, tooltips, full-screen education
 * sheets and a snackbar) and maps two of them to illustrations. createUserCommsItems resolves
 * every title and button label through the supplied Context at call time and returns the items
 * keyed by id, so callers look entries up by the same strings that SEQUENCE actions carry as their
 * value. getUserCommCode does not use that map; it only compares the id string, returning a
 * drawable resource for the two onboarding sheets and -1 for everything else.
 */
package app.feed

import android.content.Context
import flipboard.gui.TooltipLayout
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsPage
import flipboard.model.UserCommsType
import res.DrawableRes as IconRes
import res.StringRes

/**
 * Nothing is cached here, so every call to createUserCommsItems reads its strings again from the
 * resources of the Context passed in.
 */
internal object UserCommsRegistry {

    /**
     * Each map key repeats the id inside its item; keep the two equal when adding an entry,
     * because SEQUENCE actions refer to follow-up entries by that key, and if a key appeared twice
     * toMap would keep only the later pair. The SEQUENCE links form one chain:
     * add_magazine_to_home accepts into topic_added_to_home_check_it_out, which accepts into
     * topic_added_to_home_tip, which accepts into topic_added_personalize_tip; that last tooltip
     * has no accept action and only a close label, so the chain ends there. Renaming any key in
     * the chain breaks the step pointing to it.
     */
    fun createUserCommsItems(context: Context): Map<String, UserCommsItem> {
        // Button labels vary per tooltip: follow_tab_tip_id has none, search_more_topics_tooltip
        // and topic_added_personalize_tip carry only a close label, and personalize_for_you and
        // topic_added_to_home_tip use the same tooltip_button string for both accept and close.
        // The two EDU sheets each hold a single UserCommsPage repeating their own id, title and
        // description, and share the onboarding_sheet_action label. Only the snackbar entry sets
        // duration, and orientation is passed only for the tooltips and the snackbar, so the other
        // entries take whatever UserCommsItem defaults to.
        return listOf(
            "add_magazine_to_home" to UserCommsItem(
                id = "add_magazine_to_home",
                type = UserCommsType.DIALOG,
                title = context.getString(StringRes.add_magazine_to_home_title),
                description = context.getString(StringRes.add_magazine_to_home_description),
                displayStyleType = UserCommsDisplayType.SLIDE_UP_SHEET,
                acceptButtonTitle = context.getString(StringRes.add_magazine_to_home_action),
                closeButtonTitle = context.getString(StringRes.add_magazine_to_home_secondary),
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.SEQUENCE,
                    value = "topic_added_to_home_check_it_out"
                ),
                pages = null
            ),
            "follow_tab_tip_id" to UserCommsItem(
                id = "follow_tab_tip_id",
                type = UserCommsType.TOOLTIP,
                title = context.getString(StringRes.follow_tab_tip),
                description = null,
                displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = null,
                closeButtonTitle = null,
                acceptButtonAction = null,
                pages = null,
                orientation = TooltipLayout.Orientation.VERTICAL
            ),
            "onboarding_share_interests_sheet" to UserCommsItem(
                id = "onboarding_share_interests_sheet",
                type = UserCommsType.EDU,
                title = context.getString(StringRes.onboarding_share_interests_title),
                description = context.getString(StringRes.onboarding_share_interests_description),
                displayStyleType = UserCommsDisplayType.FULL_SCREEN,
                acceptButtonTitle = context.getString(StringRes.onboarding_sheet_action),
                closeButtonTitle = null,
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.CUSTOM,
                    value = ""
                ),
                pages = listOf(
                    UserCommsPage(
                        "onboarding_share_interests_sheet",
                        context.getString(StringRes.onboarding_share_interests_title),
                        null,
                        context.getString(StringRes.onboarding_share_interests_description),
                        null,
                        null
                    )
                )
            ),
            "onboarding_tune_personalization_sheet" to UserCommsItem(
                id = "onboarding_tune_personalization_sheet",
                type = UserCommsType.EDU,
                title = context.getString(StringRes.onboarding_tune_personalization_title),
                description = context.getString(StringRes.onboarding_tune_personalization_description),
                displayStyleType = UserCommsDisplayType.FULL_SCREEN,
                acceptButtonTitle = context.getString(StringRes.onboarding_sheet_action),
                closeButtonTitle = null,
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.CUSTOM,
                    value = ""
                ),
                pages = listOf(
                    UserCommsPage(
                        "onboarding_tune_personalization_sheet",
                        context.getString(StringRes.onboarding_tune_personalization_title),
                        null,
                        context.getString(StringRes.onboarding_tune_personalization_description),
                        null,
                        null
                    )
                )
            ),
            "personalize_for_you" to UserCommsItem(
                id = "personalize_for_you",
                type = UserCommsType.TOOLTIP,
                title = context.getString(StringRes.personalize_for_you_tip),
                description = null,
                displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = context.getString(StringRes.tooltip_button),
                closeButtonTitle = context.getString(StringRes.tooltip_button),
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.CUSTOM,
                    value = "todo"
                ),
                pages = null,
                orientation = TooltipLayout.Orientation.VERTICAL
            ),

            "search_more_topics_tooltip" to UserCommsItem(
                id = "search_more_topics_tooltip",
                type = UserCommsType.TOOLTIP,
                title = context.getString(StringRes.search_more_topics_tip),
                description = null,
                displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = null,
                closeButtonTitle = context.getString(StringRes.tooltip_button),
                acceptButtonAction = null,
                pages = null,
                orientation = TooltipLayout.Orientation.VERTICAL
            ),
            "topic_added_to_home_check_it_out" to UserCommsItem(
                id = "topic_added_to_home_check_it_out",
                type = UserCommsType.DIRECT_RESPONSE,
                title = context.getString(StringRes.topic_added_to_home_title),
                description = null,
                displayStyleType = UserCommsDisplayType.SNACKBAR,
                acceptButtonTitle = context.getString(StringRes.topic_added_to_home_action),
                closeButtonTitle = null,
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.SEQUENCE,
                    value = "topic_added_to_home_tip"
                ),
                pages = null,
                duration = 5000,
                orientation = TooltipLayout.Orientation.VERTICAL
            ),
            "topic_added_to_home_tip" to UserCommsItem(
                id = "topic_added_to_home_tip",
                type = UserCommsType.TOOLTIP,
                title = context.getString(StringRes.topic_added_to_home_tip),
                description = null,
                displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = context.getString(StringRes.tooltip_button),
                closeButtonTitle = context.getString(StringRes.tooltip_button),
                acceptButtonAction = UserCommsAction(
                    type = UserCommsActionType.SEQUENCE,
                    value = "topic_added_personalize_tip"
                ),
                pages = null,
                orientation = TooltipLayout.Orientation.VERTICAL
            ),
            "topic_added_personalize_tip" to UserCommsItem(
                id = "topic_added_personalize_tip",
                type = UserCommsType.TOOLTIP,
                title = context.getString(StringRes.topic_added_personalize_tip),
                description = null,
                displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = null,
                closeButtonTitle = context.getString(StringRes.tooltip_button),
                acceptButtonAction = null,
                pages = null,
                orientation = TooltipLayout.Orientation.VERTICAL
            )
        ).toMap()
    }

    /**
     * Matches by plain string equality, so the id must equal a key used in createUserCommsItems
     * exactly, including case. For example, "onboarding_share_interests_sheet" yields the
     * onboarding_share_interests drawable, while a tooltip id such as "follow_tab_tip_id" yields
     * -1.
     */
    fun getUserCommCode(userCommId: String): Int {
        return if (userCommId == "onboarding_share_interests_sheet") {
            IconRes.onboarding_share_interests
        } else if (userCommId == "onboarding_tune_personalization_sheet") {
            // -1 is a sentinel rather than a resource, so callers must test for it before using
            // the value to load a drawable.
            IconRes.onboarding_tune_personalization
        } else {
            -1
        }
    }

}
