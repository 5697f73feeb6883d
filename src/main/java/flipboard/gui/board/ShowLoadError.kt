/*
 * Error consumer that shows the localized load-error toast through the presenter's context. The
 * throwable's details are not shown to the user.
 */
package flipboard.gui.board

import flipboard.gui.Toaster as AppToast
import res.StringRes

internal class ShowLoadError(presenter: BoardCustomizePresenter) : (Throwable) -> Unit {
    private val presenter: BoardCustomizePresenter
    private fun showError(e: Throwable) {
        AppToast(presenter.context)
                .showError(presenter.context.getString(StringRes.loadError))
    }

    override fun invoke(e: Throwable) {
        showError(e)
    }

    init {
        this.presenter = presenter
    }
}
