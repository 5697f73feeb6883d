package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.createMagazine.CreateMagazineForm
import flipboard.createMagazine.CreateMagazineViewModel
import flipboard.gui.board.CreateMagazineHelper
import flipboard.service.MagazineVisibility

/**
 * Magazine creation as a dialog over the current screen. The listener, when given, gets the result
 * intent (`magazine_id`, `add_to_home`); it lives only in this instance, not in the arguments.
 */
class CreateMagazineDialog : BaseDialogFragment() {

    private var listener: FlipboardActivity.ResultListener? = null
    private val viewModel: CreateMagazineViewModel by viewModels { CreateCustomMagazineActivity.factory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        viewModel.setListener(listener)
        viewModel.setRequestCode(REQUEST_CODE)
        if (savedInstanceState == null) {
            CreateCustomMagazineActivity.applyPreset(viewModel, args.getString(ARG_EXTRA_ID),
                args.getSerializable(ARG_VISIBILITY) as? MagazineVisibility)
            CreateMagazineHelper.trackCreateTap(args.getString(ARG_SECTION_ID), args.getString(ARG_TARGET_ID),
                args.getString(ARG_NAV_FROM))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        magazineFormView(inflater, viewModel)

    companion object {
        private const val ARG_IS_PROMOTED = "is_promoted"
        private const val ARG_NAV_FROM = "nav_from"
        private const val ARG_TAP_COUNT = "tap_count"
        private const val ARG_SECTION_ID = "section_id"
        private const val ARG_TARGET_ID = "target_id"
        private const val ARG_REFER_URL = "refer_url"
        private const val ARG_EXTRA_ID = "extra_id"
        private const val ARG_VISIBILITY = "preselected_visibility"
        private const val REQUEST_CODE = 2733

        fun newInstance(isPromoted: Boolean, navFrom: String, tapCount: Int, sectionId: String?, targetId: String?,
                        referUrl: String?, extraId: String?, preselectedVisibility: MagazineVisibility?,
                        listener: FlipboardActivity.ResultListener? = null): CreateMagazineDialog {
            val dialog = CreateMagazineDialog()
            dialog.listener = listener
            dialog.arguments = Bundle().apply {
                putBoolean(ARG_IS_PROMOTED, isPromoted)
                putString(ARG_NAV_FROM, navFrom)
                putInt(ARG_TAP_COUNT, tapCount)
                putString(ARG_SECTION_ID, sectionId)
                putString(ARG_TARGET_ID, targetId)
                putString(ARG_REFER_URL, referUrl)
                putString(ARG_EXTRA_ID, extraId)
                putSerializable(ARG_VISIBILITY, preselectedVisibility)
            }
            return dialog
        }
    }
}

/**
 * The magazine form over [viewModel] as the dialog's view, [editing] a magazine or creating one: a
 * save closes the dialog, a failed one says so.
 */
internal fun BaseDialogFragment.magazineFormView(inflater: LayoutInflater, viewModel: CreateMagazineViewModel, editing: Boolean = false): View =
    ComposeView(inflater.context).apply {
        setContent {
            Surface {
                CreateMagazineForm(viewModel, editing) {
                    viewModel.save { magazine, error ->
                        if (magazine != null) {
                            dismissAllowingStateLoss()
                        } else if (error != null) {
                            Toast.makeText(context, R.string.create_magazine_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }
