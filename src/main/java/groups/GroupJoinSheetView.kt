package groups

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.ext.setTextOrHide
import app.rx.ActionCallback
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.StringRes

/**
 * The content of the join sheet for a group [section]: its title and description and a Join
 * button. Join asks the server to add the user to the group (by the section's join target);
 * once it accepts, [onJoined] runs. A refusal or a failed request shows an error toast.
 */
class GroupJoinSheetView(
    private val activity: FlipboardActivity,
    private val section: Section,
    navFrom: String,
    private val onJoined: () -> Unit
) {

    fun createView(): View {
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        content.addView(TextView(activity).apply {
            setTextAppearance(android.R.style.TextAppearance_Large)
            setTextOrHide(activity.getString(StringRes.joinPromptMessage, section.title))
        })
        content.addView(TextView(activity).apply {
            setPadding(0, padding / 2, 0, padding)
            setTextOrHide(section.tocSection.description)
        })
        val join = Button(activity).apply { text = activity.getString(StringRes.joinConfirm) }
        join.setOnClickListener {
            join.isEnabled = false
            FlipboardManager.instance.flapClient.api.joinCommunity(section.meta.joinTarget)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { result ->
                    if (result.success) {
                        onJoined()
                    } else {
                        Toast.makeText(activity, activity.getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show()
                    }
                }
                .doOnError { Toast.makeText(activity, activity.getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show() }
                .doFinally { join.isEnabled = true }
                .subscribe(ActionCallback())
        }
        content.addView(join)
        return content
    }
}
