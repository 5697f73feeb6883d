/*
 * Builds a preference screen in code where each row, when clicked, opens a dialog with one
 * combination of title, message, buttons and choice list. onCreatePreferences adds one edit-text
 * validation row, then calls addDialogSamples five times; each call adds nine categories through
 * addDialogCategory, and each category gets seven rows that call showChoiceDialog.
 * showChoiceDialog sends the settings either to a ConfirmDialogFragment or to an
 * AlertDialogFragmentBuilder, depending on useDialogFragment. The edit-text path goes through
 * showValidationDialog and showTestDialog, and DialogCallbacks holds the same fragment so it can
 * check that fragment's input when the positive button is pressed.
 */
package app.preference.internal

import alertdialog.AlertDialogFragmentBuilder
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import app.R
import app.ext.createErrorAnimator
import app.ext.hideSoftInput
import alertdialog.setTitleText
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import dialogs.EditTextDialogFragment
import flipboard.activities.FlipboardActivity
import validation.InputFilterBase

class DialogTestSettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Points the preference manager at a named shared preferences file before any preference
        // is created, so the rows below use that file.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()

        val screen = preferenceManager.createPreferenceScreen(context)

        // apply returns the category and let passes it on as it; the category joins the screen
        // first, so it already belongs to the hierarchy when its child row is added.
        PreferenceCategory(context).apply {
            setTitle("Test validate edit text")
            isIconSpaceReserved = false
            screen.addPreference(this)
        }.let {
            Preference(context).apply {
                setTitle("Dialog with edit text")
                setOnPreferenceClickListener {
                    // Requires the host activity to be of the cast type; if it is not, or if the
                    // fragment is detached and activity is null, the cast throws.
                    showValidationDialog(activity as FlipboardActivity)
                    true
                }
                isIconSpaceReserved = false
                it.addPreference(this)
            }
        }

        // Five calls with 9 categories of 7 rows each give 45 categories and 315 dialog rows; no
        // call pairs the dialog-fragment path with multiple choices.
        addDialogSamples(context, screen, "No choices", null, null, false)
        addDialogSamples(context, screen, "Single choice", ChoiceOptions.choices, null, false)
        addDialogSamples(context, screen, "Multiple choice", null, ChoiceOptions.choices, false)
        addDialogSamples(context, screen, "Dialog fragment with no choices", null, null, true)
        addDialogSamples(context, screen, "Dialog fragment with single choices", ChoiceOptions.choices, null, true)

        preferenceScreen = screen
    }

    /**
     * Crosses three title states (short, none, long) with three message states (none, short, long)
     * to make nine categories, all sharing the same choice arrays and dialog path.
     */
    private fun addDialogSamples(context: Context, preferenceScreen: PreferenceScreen, categorySuffix: String, choices: Array<String>?, optionalChoices: Array<String>?, useDialogFragment: Boolean) {
        addDialogCategory(context, preferenceScreen, "Dialog with short title and no message: $categorySuffix", useDialogFragment, "This title is short", null, choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with short title and short message: $categorySuffix", useDialogFragment, "This title is short", "This message is short", choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with short title and long message: $categorySuffix",
                useDialogFragment, "This title is short",
                "This message is long This message is long This message is " +
                        "long This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long ",
                    choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with no title and short message: $categorySuffix", useDialogFragment, null, "This message is short", choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with no title and long message: $categorySuffix",
                useDialogFragment, null,
                "This message is long This message is long This message is " +
                        "long This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long ",
                choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with no title and no message: $categorySuffix", useDialogFragment, null, null, choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with long title and short message: $categorySuffix", useDialogFragment, "This title is long, it's for sure longer than the short title. Including this count", "This message is short", choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with long title and long message: $categorySuffix", useDialogFragment, "This title is long, it's for sure longer than the short title. Including this count",
                "This message is long This message is long This message is " +
                        "long This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long " +
                        "This message is long This message is long This message is long This message is long ",
                choices, optionalChoices)
        addDialogCategory(context, preferenceScreen, "Dialog with long title and no message: $categorySuffix", useDialogFragment, "This title is long, it's for sure longer than the short title. Including this count", null, choices, optionalChoices)
    }

    /**
     * Adds a category and then seven rows, one for each non-empty subset of the positive, negative
     * and neutral buttons (2^3 - 1 = 7); a null button label means that button is left out.
     */
    private fun addDialogCategory(context: Context, root: PreferenceScreen, title: String, useDialogFragment: Boolean, titleText: String?, messageText: String?, choices: Array<String>?, optionalChoices: Array<String>?) {
        val category = PreferenceCategory(context).apply {
            setTitle(title)
            isIconSpaceReserved = false
            root.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with positive button")
            setOnPreferenceClickListener {
                showChoiceDialog(context, useDialogFragment, titleText, messageText, "Positive", null, null, choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with negative button")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, null, "Negative", null, choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with Neutral button")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, null, null, "Neutral", choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with positive and negative")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, "Positive", "Negative", null, choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with positive and neutral")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, "Positive", null, "Neutral", choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with Negative and neutral")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, null, "Negative", "Neutral", choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }

        Preference(context).apply {
            setTitle("Dialog with three buttons")
            setOnPreferenceClickListener{
                showChoiceDialog(context, useDialogFragment, titleText, messageText, "Positive", "Negative", "Neutral", choices, optionalChoices)
                true
            }
            isIconSpaceReserved = false
            category.addPreference(this)
        }
    }

    /**
     * Each nullable argument is applied only when it is non-null, so a dialog gets only the parts
     * its row asked for; for example, title null and neutral "Neutral" gives a dialog with a
     * message and one neutral button. optionalChoices is read only on the builder path.
     */
    private fun showChoiceDialog(context: Context, useDialogFragment: Boolean, title: String?, message: String?, positive: String?, negative: String?, neutral: String?, choices: Array<String>?, optionalChoices: Array<String>?) {
        if (useDialogFragment) {
            // The fragment itself collects the settings and shows itself through the parent
            // fragment manager with no tag.
            val builder = ConfirmDialogFragment()

            title?.let {
                builder.setTitle(it)
            }
            message?.let {
                builder.setMessage(it)
            }
            positive?.let {
                builder.setPositiveButton(it)
            }
            negative?.let {
                builder.setNegativeButton(it)
            }
            neutral?.let {
                builder.setNeutralButton(it)
            }

            choices?.let {
                // The single-choice list starts with index 0 selected.
                builder.setSingleChoiceItems(it, 0)
            }
            builder.show(parentFragmentManager, null)
        } else {
            // On this path the buttons get null listeners, and the choice callbacks below are the
            // empty onItemClick and onMultiChoiceClick.
            val builder = AlertDialogFragmentBuilder(context)
            title?.let {
                builder.setTitleText(it)
            }
            message?.let {
                builder.setMessage(it)
            }
            positive?.let {
                builder.setPositiveButton(it, null)
            }
            negative?.let {
                builder.setNegativeButton(it, null)
            }
            neutral?.let {
                builder.setNeutralButton(it, null)
            }
            choices?.let {
                builder.setSingleChoiceItems(choices, 0, ::onItemClick)
            }
            optionalChoices?.let {
                // Every checkbox starts unchecked: three choices give [false, false, false].
                builder.setMultiChoiceItems(optionalChoices, BooleanArray(it.size) { false }, ::onMultiChoiceClick)
            }
            builder.show()
        }
    }

    // Edit text

    private fun showValidationDialog(activity: FlipboardActivity) {
        // Combines the input flags with a bitwise or, caps input at 140 characters with a visible
        // counter, and adds TextLengthFilter to the fragment's validators.
        val builder = EditTextDialogFragment().apply {
            setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            setMaxLength(140)
            setCounterEnabled(true)
            setHint("This is a test")
            validators.add(TextLengthFilter())
        }
        showTestDialog(builder, activity)
    }

    /**
     * Makes the dialog non-cancelable, so only the two buttons close it. The listener is given the
     * same fragment instance, because its positive handler reads that fragment's inputLayout.
     */
    private fun showTestDialog(builder: EditTextDialogFragment, activity: FlipboardActivity) {
        builder.setTitle("This is a test")
        builder.setCancelable(false)
        builder.setPositiveButtonRes(R.string.ok)
        builder.setNegativeButtonRes(R.string.cancel)
        builder.setActionListener(DialogCallbacks(builder))
        builder.show(activity, "edit_dialog")
    }

    /**
     * Decides per button whether the dialog closes: negative always dismisses, and positive
     * dismisses only after validation passes.
     */
    class DialogCallbacks(private val builder: EditTextDialogFragment) : DialogActionListener() {
        override fun onPositive(dialog: DialogFragment) {
            // Only close the dialog once the input passes validation
            builder.inputLayout?.also {
                if (it.validate()) {
                    dialog.dismiss()
                } else {
                    // On failure the dialog stays open and the input layout plays its error
                    // animation instead.
                    it.createErrorAnimator().start()
                }
            }
        }
        override fun onNegative(dialog: DialogFragment) {
            dialog.dismiss()
        }

        override fun onShown(dialog: DialogFragment) {
            // Hides the keyboard through the dialog's view once the dialog is shown; when the view
            // is null, nothing happens.
            dialog.view?.hideSoftInput()
        }
    }

    /**
     * Accepts text only when inBounds is false and the text is shorter than 140 characters; for
     * example, 139 characters with inBounds false passes, and 140 characters fails.
     */
    private class TextLengthFilter : InputFilterBase("") {
        override fun accept(dest: CharSequence, inBounds: Boolean): Boolean {
            return !inBounds && dest.length < 140
        }
    }

    /**
     * Matches the single-choice listener signature so it can be passed as ::onItemClick; the
     * selection is not acted on.
     */
    private fun onItemClick(di: DialogInterface, i: Int) {

    }

    /**
     * Matches the multi-choice listener signature so it can be passed as ::onMultiChoiceClick.
     */
    private fun onMultiChoiceClick(di: DialogInterface, i: Int, isChecked: Boolean) {

    }
}
