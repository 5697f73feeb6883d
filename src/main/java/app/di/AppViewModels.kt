package app.di

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * How screens reach the application graph's view-model factory: through the Application that
 * holds the graph. Under any other Application (a bare test one) screens keep [delegate].
 */
object AppViewModels {

    @JvmStatic
    fun factory(context: Context, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory {
        val graph = (context.applicationContext as? GeneratedComponentManagerHolder)
            ?.generatedComponent() as? ApplicationGraph ?: return delegate
        return graph.viewModelGraph().factory(delegate)
    }
}
