/*
 * Builds a debug list of preferences, one per Material dialog layout: title with message, message
 * alone, three buttons, plain list, single choice, multiple choice and a text field. Each entry's
 * click runs its builder block on a fresh MaterialAlertDialogBuilder and shows the result, so
 * every tap opens a new dialog built from scratch.
 */
package app.preference.internal

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Debug screen that shows each kind of Material dialog the app builds, to check how they look.
 */
class MaterialDialogGallery : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        // Shared by the list, single-choice and multiple-choice samples, so the three show the
        // same entries.
        val items = arrayOf("one", "two", "three")

        screen.addSample(context, "Title and message") {
            setTitle("This is a title").setMessage("This is a message").setPositiveButton("OK", null)
        }
        screen.addSample(context, "Message only") {
            setMessage("This is a message").setPositiveButton("OK", null)
        }
        screen.addSample(context, "Three buttons") {
            setTitle("This is a title").setMessage("This is a message")
                .setPositiveButton("Positive", null)
                .setNegativeButton("Negative", null)
                .setNeutralButton("Neutral", null)
        }
        screen.addSample(context, "List") {
            setTitle("This is a title").setItems(items, null)
        }
        screen.addSample(context, "Single choice") {
            // Index 0 starts with the first entry selected; with a null listener, picking another
            // entry changes only the radio state.
            setTitle("This is a title").setSingleChoiceItems(items, 0, null).setPositiveButton("OK", null)
        }
        screen.addSample(context, "Multiple choice") {
            // A fresh all-false array with one flag per item, so every box starts unchecked.
            setTitle("This is a title").setMultiChoiceItems(items, BooleanArray(items.size), null)
                .setPositiveButton("OK", null)
        }
        screen.addSample(context, "Text field") {
            // The block runs on each click, so each dialog gets its own new EditText; a view
            // already inside an earlier dialog could not be added to another.
            setTitle("This is a title").setView(EditText(context).apply { hint = "This is a hint" })
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
        }
        preferenceScreen = screen
    }

    /**
     * The block returns the builder so that a chain of setters fits; with null button listeners,
     * the buttons only close the dialog.
     */
    private fun androidx.preference.PreferenceScreen.addSample(
        context: Context,
        title: String,
        build: MaterialAlertDialogBuilder.() -> MaterialAlertDialogBuilder
    ) {
        addPreference(Preference(context).apply {
            this.title = title
            setOnPreferenceClickListener {
                MaterialAlertDialogBuilder(context).build().show()
                true
            }
            isIconSpaceReserved = false
        })
    }
}
