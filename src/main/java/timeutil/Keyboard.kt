/*
 * Detects soft keyboard visibility from layout changes. It measures how far the visible window
 * frame falls short of the root view's height. The result is published as Compose state, which
 * starts Closed until the first layout pass. The listener is removed when the view changes or the
 * composable leaves. A separate helper focuses an edit text and asks the input method to show.
 */
package timeutil

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

@Composable
fun keyboardAsState(): State<KeyboardState> {
    val keyboardState = remember { mutableStateOf(KeyboardState.Closed) }
    val view = LocalView.current

    DisposableEffect(view) {

        // For example, with a root height of 2000 and a frame bottom of 1400, the gap is 600 and
        // exceeds 300, so the keyboard counts as open. A bottom of 1900 leaves 100 and counts as
        // closed.
        fun Rect.isKeyboardVisible(view: View): Boolean {
            val screenHeight = view.rootView.height
            // Consider the keyboard visible if it covers more than 15% of the screen height
            val keypadHeight = screenHeight - bottom
            return keypadHeight > screenHeight * 0.15
        }

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            keyboardState.value =
                if (r.isKeyboardVisible(view)) KeyboardState.Opened else KeyboardState.Closed
        }

        view.viewTreeObserver.addOnGlobalLayoutListener(listener)

        // Without removal the listener would stay attached to the old view and keep writing to
        // stale state.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    return keyboardState
}

fun AppCompatEditText.showKeyboard() {
    // Focus comes first so the input method has a focused view to open for. If the context or
    // service is null, nothing happens.
    requestFocus()
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}
