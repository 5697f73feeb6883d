/*
 * Forwards to the owner-producing function it wraps, calling it again on every invoke with no
 * caching.
 */
package app.commentary

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider2(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
