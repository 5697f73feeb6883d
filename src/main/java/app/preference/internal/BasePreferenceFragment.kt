package app.preference.internal

import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the settings screens the user reaches from the app (rather than the internal ones).
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat()
