/*
 * Maps the app's colour resources onto the material checkbox colours.
 */
package flip.compose.controls

import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import flip.compose.R

/**
 * Checkbox colours of the flip screens.
 */
object FlipCheckboxDefaults {
    /**
     * Composable because colorResource reads the current resources. The checkmark uses the screen
     * background colour, so it shows through the filled box.
     */
    @Composable
    fun colors(): CheckboxColors = CheckboxDefaults.colors(
        checkedColor = colorResource(R.color.text_primary),
        uncheckedColor = colorResource(R.color.text_secondary),
        checkmarkColor = colorResource(R.color.screen_background)
    )
}
