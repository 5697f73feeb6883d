package alertdialog

import androidx.appcompat.app.AlertDialog

/** Sets the title of the dialog being built and returns the same builder, for chaining. */
fun <T : AlertDialog.Builder> T.setTitleText(title: CharSequence?): T {
    setTitle(title)
    return this
}

/** Sets the title of the dialog being built from a string resource and returns the builder. */
fun <T : AlertDialog.Builder> T.setTitleText(titleRes: Int): T {
    setTitle(titleRes)
    return this
}
