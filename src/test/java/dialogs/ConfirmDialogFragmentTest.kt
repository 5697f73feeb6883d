/*
 * Robolectric test of ConfirmDialogFragment. A dialog with a title, two buttons and a listener is
 * shown in a plain activity. Pressing OK must call onPositive and then onDismiss, in that order,
 * and onNegative never.
 */
package dialogs

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogFragmentTest {
    @Test
    fun theButtonsReachTheListenerAndTheDialogCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = ConfirmDialogFragment().apply {
            setTitleText("Log in again")
            setPositiveButton("OK")
            setNegativeButton("Not now")
            setListener(object : DialogActionListener() {
                override fun onPositive(dialog: DialogFragment) { calls += "positive" }
                override fun onNegative(dialog: DialogFragment) { calls += "negative" }
                override fun onDismiss(dialog: DialogFragment) { calls += "dismiss" }
            })
        }
        dialog.show(activity, "relogin")
        // Idling runs the fragment transaction so that dialog.dialog exists before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()

        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling again lets anything the click posted run before the recorded calls are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("positive", "dismiss"), calls)
    }
}
