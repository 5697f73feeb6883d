/*
 * Supplies the same fragment on every call, for code that takes a Fragment provider.
 */
package app.commentary

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

class FragmentProvider3(private val fragment: Fragment) : Lambda<Fragment>(0),
    Function0<Fragment> {

    override fun invoke(): Fragment {
        return fragment
    }
}
