/*
 * Mirrors each fragment lifecycle callback into an event stream that replays its latest event, and
 * connects toolbar menu clicks to the fragment's options-menu handling. Creation-side events are
 * emitted after the super call and teardown events before it, so subscribers react while the
 * fragment's state and views are still in place. It also marks intents passed to startActivity and
 * supplies the view-model factory used by this fragment.
 */
package flipboard.activities

import app.di.AppViewModels
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import flipboard.gui.actionbar.FLToolbar
import lifecycle.LifecycleEvent
import reactive.LifecycleProvider
import res.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Base fragment that publishes its lifecycle events and, when it has an options menu,
 * routes toolbar menu clicks to [onOptionsItemSelected]. The toolbar is looked up in the
 * fragment's own view first and falls back to the hosting FlipboardActivity's toolbar.
 */
open class BaseFragment : Fragment(), LifecycleProvider {

    /**
     * A BehaviorSubject hands the most recent event to each new subscriber, so late observers
     * still learn the current lifecycle state.
     */
    private val lifecycleSubject: BehaviorSubject<LifecycleEvent> = BehaviorSubject.create()
    /**
     * Set false in onAttach and true in onDetach, tracking whether the fragment is currently
     * attached.
     */
    private var detached: Boolean = false
    private fun onMenuItemSelected(item: MenuItem): Boolean = onOptionsItemSelected(item)
    fun getBaseActivity(): FlipboardActivity? = getFlipActivity()
    fun getFlipActivity() = activity as FlipboardActivity?

    /** View models with constructor arguments come from the application graph's factory. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModels.factory(requireContext(), super.defaultViewModelProviderFactory)

    override fun lifecycle(): Observable<LifecycleEvent> {
        // hide() exposes only the Observable side, so outside code cannot push events into the
        // subject.
        return lifecycleSubject.hide()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        detached = false
        lifecycleSubject.onNext(LifecycleEvent.ATTACH)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    override fun onDestroy() {
        // Teardown events are sent before super so subscribers can release work while the fragment
        // is still fully alive.
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDetach() {
        detached = true
        lifecycleSubject.onNext(LifecycleEvent.DETACH)
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(LifecycleEvent.START)
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW)

        if (hasOptionsMenu()) {
            // The fragment's own toolbar takes precedence; the hosting activity's toolbar is used
            // only when the layout has none.
            var menuActionbar = view.findViewById<FLToolbar>(R.id.toolbar)

            if (menuActionbar == null) {
                menuActionbar = getFlipActivity()?.toolbar
            }

            // If neither toolbar exists, no listener is set and menu clicks are not routed.
            menuActionbar?.setMenuItemSelectedListener(::onMenuItemSelected)
        }
    }

    override fun startActivity(intent: Intent) {
        // The flag is added only when absent, so a value set by the caller is kept.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true)
        }
        super.startActivity(intent)
    }
}
