package dialogs

import android.content.Context
import android.text.InputFilter
import android.text.SpannedString
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A confirm dialog with a text field. The text must pass every filter in [validators]; the
 * listener checks it with [ValidatingEditText.isValid] or [ValidatingInputLayout.validate].
 * Its buttons do not close the dialog by default, so the listener dismisses it once the input
 * is accepted.
 */
open class EditTextDialogFragment : ConfirmDialogFragment() {

    /** Filters that the text is held to, both while typing and in [ValidatingEditText.isValid]. */
    val validators: MutableList<InputFilter> = mutableListOf()

    var inputLayout: ValidatingInputLayout? = null
        private set

    var editText: ValidatingEditText? = null
        private set

    override val defaultAutoDismiss: Boolean
        get() = false

    fun setInputType(inputType: Int) = args.putInt(KEY_INPUT_TYPE, inputType)

    fun setMaxLength(maxLength: Int) = args.putInt(KEY_MAX_LENGTH, maxLength)

    fun setCounterEnabled(counterEnabled: Boolean) = args.putBoolean(KEY_COUNTER_ENABLED, counterEnabled)

    fun setHint(hint: String?) = args.putCharSequence(KEY_HINT, hint)

    fun setSingleLine(singleLine: Boolean) = args.putBoolean(KEY_SINGLE_LINE, singleLine)

    fun setMaxLines(maxLines: Int) = args.putInt(KEY_MAX_LINES, maxLines)

    fun setInitialText(text: String?) = args.putCharSequence(KEY_INITIAL_TEXT, text)

    override fun buildDialog(builder: MaterialAlertDialogBuilder) {
        super.buildDialog(builder)
        val context = builder.context
        val field = ValidatingEditText(context, validators)
        val maxLength = args.getInt(KEY_MAX_LENGTH, 0)
        field.filters = (validators + listOfNotNull(if (maxLength > 0) InputFilter.LengthFilter(maxLength) else null)).toTypedArray()
        if (args.containsKey(KEY_INPUT_TYPE)) {
            field.inputType = field.inputType or args.getInt(KEY_INPUT_TYPE)
        }
        if (args.getBoolean(KEY_SINGLE_LINE, false)) {
            field.isSingleLine = true
        }
        if (args.containsKey(KEY_MAX_LINES)) {
            field.maxLines = args.getInt(KEY_MAX_LINES)
        }
        val initialText = args.getCharSequence(KEY_INITIAL_TEXT)
        if (initialText != null) {
            field.setText(initialText)
            field.setSelection(field.length())
        }

        val layout = ValidatingInputLayout(context)
        layout.hint = args.getCharSequence(KEY_HINT)
        if (args.getBoolean(KEY_COUNTER_ENABLED, false)) {
            layout.isCounterEnabled = true
            if (maxLength > 0) {
                layout.counterMaxLength = maxLength
            }
        }
        // The input layout hands these params on to its own frame, so they must be its (LinearLayout) kind.
        layout.addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val container = FrameLayout(context)
        container.setPadding(padding, padding / 2, padding, 0)
        container.addView(layout)
        builder.setView(container)

        editText = field
        inputLayout = layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        editText = null
        inputLayout = null
    }

    companion object {
        private const val KEY_INPUT_TYPE = "input_type"
        private const val KEY_MAX_LENGTH = "max_length"
        private const val KEY_COUNTER_ENABLED = "counter_enabled"
        private const val KEY_HINT = "hint"
        private const val KEY_SINGLE_LINE = "single_line"
        private const val KEY_MAX_LINES = "max_lines"
        private const val KEY_INITIAL_TEXT = "initial_text"
    }
}

/** A text field that checks its whole text against a list of input filters. */
class ValidatingEditText(context: Context, private val validators: List<InputFilter>) : TextInputEditText(context) {

    /** True when every validator accepts the current text unchanged. */
    fun isValid(): Boolean {
        val current = text ?: ""
        return validators.all { it.filter(current, 0, current.length, SpannedString(""), 0, 0) == null }
    }
}

/** The input layout around a [ValidatingEditText]. */
class ValidatingInputLayout(context: Context) : TextInputLayout(context) {

    /** True when the field's text passes its validators. */
    fun validate(): Boolean = (editText as? ValidatingEditText)?.isValid() ?: true
}
