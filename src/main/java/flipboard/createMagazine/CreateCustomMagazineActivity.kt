/*
 * Runs the magazine-creation form. On first creation, the intent's suggested title and visibility
 * are written into the view model and the create tap is tracked. Both steps are skipped on
 * re-creation, because the view model outlives configuration changes. Submitting the Compose form
 * calls save: a saved magazine ends the activity with RESULT_OK plus its id and add-to-home flag,
 * while an error shows a toast and keeps the form open. The companion builds the view model
 * factory and the launch intent, and starts the screen either plainly or through launchForResult
 * with a listener.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.Surface
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.board.CreateMagazineHelper
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility

/**
 * Full-screen magazine creation. The new magazine's id and the add-to-home choice come back as the
 * result (extras `magazine_id`, `add_to_home`).
 */
class CreateCustomMagazineActivity : FlipboardActivity() {

    enum class Type { Magazine }

    /**
     * Created lazily with the companion's factory and kept for the activity's lifetime.
     */
    private val viewModel: CreateMagazineViewModel by viewModels { factory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a first start, so the preset cannot overwrite what the user typed
        // before a rotation.
        if (savedInstanceState == null) {
            applyPreset(viewModel, intent.getStringExtra(EXTRA_ID),
                intent.getSerializableExtra(EXTRA_VISIBILITY) as? MagazineVisibility)
            CreateMagazineHelper.trackCreateTap(intent.getStringExtra(EXTRA_SECTION_ID), intent.getStringExtra(EXTRA_TARGET_ID),
                intent.getStringExtra(EXTRA_NAV_FROM))
        }
        setContent {
            Surface {
                CreateMagazineForm(viewModel) {
                    // When save reports neither a magazine nor an error, nothing happens and the
                    // form stays open.
                    viewModel.save { magazine, error ->
                        if (magazine != null) {
                            setResult(Activity.RESULT_OK, Intent()
                                .putExtra("magazine_id", magazine.remoteid)
                                .putExtra("add_to_home", viewModel.isAddToHome()))
                            finish()
                        } else if (error != null) {
                            Toast.makeText(this, R.string.create_magazine_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val EXTRA_IS_PROMOTED = "is_promoted"
        private const val EXTRA_NAV_FROM = "nav_from"
        private const val EXTRA_TAP_COUNT = "tap_count"
        private const val EXTRA_SECTION_ID = "section_id"
        private const val EXTRA_TARGET_ID = "target_id"
        private const val EXTRA_REFER_URL = "refer_url"
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_VISIBILITY = "preselected_visibility"
        private const val EXTRA_TYPE = "type"
        private const val REQUEST_CODE = 2733

        /** Builds the view model with the signed-in user's name and avatar. */
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Read anew on each call, so the name and avatar follow the user signed in at the
                // time the view model asks.
                val account = { FlipboardManager.instance.user.getAccount("flipboard") }
                CreateMagazineViewModel(
                    { account()?.name ?: account()?.screenname ?: "" },
                    { account()?.profileImage?.getSmallestAvailableUrl() },
                    { _, _ -> null }
                )
            }
        }

        /** A suggested title ([extraId], from the flip picker's suggestions) and visibility fill the form. */
        fun applyPreset(viewModel: CreateMagazineViewModel, extraId: String?, visibility: MagazineVisibility?) {
            extraId?.let {
                // Puts the cursor at the end of the title; for example, "Travel" gives a cursor at
                // 6.
                viewModel.setTitleState(androidx.compose.ui.text.input.TextFieldValue(it, androidx.compose.ui.text.TextRange(it.length)))
            }
            // Any visibility other than privateMagazine, including null, sets the form to not
            // private.
            viewModel.setPrivate(visibility == MagazineVisibility.privateMagazine)
        }

        /**
         * Stores the type by its name; null ids and a null visibility are allowed as extras.
         */
        fun intent(activity: Activity, type: Type, isPromoted: Boolean, navFrom: String, tapCount: Int,
                           sectionId: String?, targetId: String?, referUrl: String?, extraId: String?,
                           preselectedVisibility: MagazineVisibility?) =
            Intent(activity, CreateCustomMagazineActivity::class.java)
                .putExtra(EXTRA_TYPE, type.name)
                .putExtra(EXTRA_IS_PROMOTED, isPromoted)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_TAP_COUNT, tapCount)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra(EXTRA_TARGET_ID, targetId)
                .putExtra(EXTRA_REFER_URL, referUrl)
                .putExtra(EXTRA_ID, extraId)
                .putExtra(EXTRA_VISIBILITY, preselectedVisibility)

        fun start(activity: AppCompatActivity, type: Type, isPromoted: Boolean, navFrom: String, tapCount: Int,
                  sectionId: String?, targetId: String?, referUrl: String?, extraId: String?,
                  preselectedVisibility: MagazineVisibility?) {
            activity.startActivity(intent(activity, type, isPromoted, navFrom, tapCount, sectionId, targetId,
                referUrl, extraId, preselectedVisibility))
        }

        /** As [start]; the result goes to [listener] when one is given. */
        fun startWithListener(activity: FlipboardActivity, type: Type, isPromoted: Boolean, navFrom: String,
                              tapCount: Int, sectionId: String?, targetId: String?, referUrl: String?,
                              extraId: String?, preselectedVisibility: MagazineVisibility?,
                              listener: FlipboardActivity.ResultListener?) {
            val intent = intent(activity, type, isPromoted, navFrom, tapCount, sectionId, targetId, referUrl,
                extraId, preselectedVisibility)
            // Only a listener path uses REQUEST_CODE; without a listener, the screen is started
            // with startActivity and no result is delivered.
            if (listener != null) activity.launchForResult(intent, REQUEST_CODE, listener) else activity.startActivity(intent)
        }
    }
}
