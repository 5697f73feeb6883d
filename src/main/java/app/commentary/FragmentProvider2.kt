/*
 * Zero-argument function that returns the same fragment it was constructed with each time it is
 * called.
 */
package app.commentary

import androidx.fragment.app.Fragment

internal class FragmentProvider2(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
