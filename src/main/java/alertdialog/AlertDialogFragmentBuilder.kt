package alertdialog

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Builds and shows an alert dialog in the app's Material style: title, message, up to three
 * buttons, and single- or multi-choice lists.
 */
class AlertDialogFragmentBuilder(context: Context) : MaterialAlertDialogBuilder(context)
