package app.ui.dialog

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import app.theme.CommentaryTextStyles

/** Text slots of the app's dialogs. */
object DialogText {
    /** The message under a dialog's title. */
    @Composable
    fun Body(text: String) {
        Text(text = text, style = CommentaryTextStyles.Body.regular)
    }
}
