package flipboard.gui.section

import android.app.AlertDialog
import android.content.Context
import flipboard.model.SectionPageTemplate

/**
 * A page template forced on every section page, for checking layouts. Kept in memory only, so it
 * lasts until the app process ends.
 */
object SectionTemplateOverride {
    /** The templates the app lays pages out with, as loaded by the layout code; the picker lists them. */
    @Volatile
    var templates: List<SectionPageTemplate> = emptyList()

    @Volatile
    private var forcedTemplate: SectionPageTemplate? = null

    /** The forced template, or null when pages choose their own. */
    fun getForcedTemplate(): SectionPageTemplate? = forcedTemplate

    /**
     * Lists "(Not forced)" and the known templates by name. A pick is applied and its label
     * passed to [onPicked].
     */
    fun showTemplatePicker(context: Context, onPicked: (String) -> Unit) {
        val choices = templates.filter { it.name != null }
        val labels = listOf(NOT_FORCED) + choices.map { it.name!! }
        AlertDialog.Builder(context)
            .setTitle("Force section template")
            .setItems(labels.toTypedArray()) { _, which ->
                forcedTemplate = if (which == 0) null else choices[which - 1]
                onPicked(labels[which])
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private const val NOT_FORCED = "(Not forced)"
}
