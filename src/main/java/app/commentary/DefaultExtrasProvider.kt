/*
 * Resolves CreationExtras by fallback: the producer if one was given, otherwise the owner's
 * defaultViewModelCreationExtras, and otherwise CreationExtras.Empty.
 */
package app.commentary

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class DefaultExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val lazyOwner: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    /**
     * The Lazy owner is forced only when no producer exists, and an owner that is not a
     * HasDefaultViewModelProviderFactory yields Empty.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: (lazyOwner.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
