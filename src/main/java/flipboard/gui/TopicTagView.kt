package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/**
 * A topic shown as a tag. Its selected state is drawn by the background selector; with touch
 * scaling on, the tag shrinks a little while pressed.
 */
class TopicTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var touchScalingEnabled = false

    fun setTopicText(topicText: CharSequence?) {
        text = topicText
    }

    fun setTouchScalingEnabled(enabled: Boolean) {
        touchScalingEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchScalingEnabled) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(SCALE_DURATION).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION).start()
            }
        }
        return super.onTouchEvent(event)
    }

    private companion object {
        const val PRESSED_SCALE = 0.95f
        const val SCALE_DURATION = 100L
    }
}
