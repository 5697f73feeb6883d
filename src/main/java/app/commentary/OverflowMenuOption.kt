/*
 * Pairs an overflow action type with the callback run on selection.
 */
package app.commentary

import com.flipboard.data.models.Commentary

data class OverflowMenuOption(
    val optionType: OverflowOptionType,
    val onAction: (commentary: Commentary?) -> Unit
)
