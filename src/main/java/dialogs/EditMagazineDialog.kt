package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.fragment.app.viewModels
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.createMagazine.CreateMagazineViewModel
import flipboard.model.Magazine
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Editing a magazine's title, description and visibility, on the creation form filled with the
 * magazine's values. Saving writes them to the server; the listener then gets RESULT_OK with the
 * magazine's id (`magazine_id`). The section, magazine and listener live only in this instance.
 */
class EditMagazineDialog : BaseDialogFragment() {

    private var section: Section? = null
    private var magazine: Magazine? = null
    private var method: UsageEvent.MethodEventData? = null
    private var navFrom: String? = null
    private var listener: FlipboardActivity.ResultListener? = null
    private val viewModel: CreateMagazineViewModel by viewModels { CreateCustomMagazineActivity.factory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val magazine = magazine
        if (magazine == null) {
            // Recreated without its magazine: there is nothing to edit.
            dismissAllowingStateLoss()
            return
        }
        viewModel.setSection(section)
        viewModel.setMagazine(magazine)
        viewModel.setEventData(method)
        viewModel.setCustomDescription(navFrom)
        viewModel.setListener(listener)
        viewModel.setRequestCode(REQUEST_CODE)
        if (savedInstanceState == null) {
            val title = magazine.title.orEmpty()
            val description = magazine.description.orEmpty()
            viewModel.setTitleState(TextFieldValue(title, TextRange(title.length)))
            viewModel.setDescriptionState(TextFieldValue(description, TextRange(description.length)))
            viewModel.setPrivate(magazine.magazineVisibility == MagazineVisibility.privateMagazine)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        magazineFormView(inflater, viewModel, editing = true)

    companion object {
        private const val REQUEST_CODE = 2734

        fun create(section: Section, magazine: Magazine, method: UsageEvent.MethodEventData?, navFrom: String,
                   listener: FlipboardActivity.ResultListener?): EditMagazineDialog =
            EditMagazineDialog().also {
                it.section = section
                it.magazine = magazine
                it.method = method
                it.navFrom = navFrom
                it.listener = listener
            }
    }
}
