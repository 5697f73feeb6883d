package flipboard.service

import android.content.Context

/**
 * Debug overrides of the Google Ad Manager ad unit ids, kept in the app-wide preferences. A blank
 * override is stored as none, and the ad unit id the server sends is used.
 */
object GamOverrides {
    const val PREF_KEY_AD_UNIT_ID_OVERRIDE = "pref_key_gam_ad_unit_id_override"
    const val PREF_KEY_PRE_ROLL_AD_UNIT_ID_OVERRIDE = "pref_key_gam_pre_roll_ad_unit_id_override"

    /** Ad unit id to request display ads from instead of the server's; null for none. */
    var adUnitIdOverride: String?
        get() = globalSharedPrefs.getString(PREF_KEY_AD_UNIT_ID_OVERRIDE, null)
        set(value) = store(PREF_KEY_AD_UNIT_ID_OVERRIDE, value)

    /** Ad unit id to request video pre-roll ads from instead of the server's; null for none. */
    var preRollAdUnitIdOverride: String?
        get() = globalSharedPrefs.getString(PREF_KEY_PRE_ROLL_AD_UNIT_ID_OVERRIDE, null)
        set(value) = store(PREF_KEY_PRE_ROLL_AD_UNIT_ID_OVERRIDE, value)

    fun editAdUnitIdOverride(context: Context, onChanged: () -> Unit) {
        edit(context, "GAM Ad Unit ID Override", adUnitIdOverride, onChanged) { adUnitIdOverride = it }
    }

    fun editPreRollAdUnitIdOverride(context: Context, onChanged: () -> Unit) {
        edit(context, "Pre-roll Ad Unit ID Override", preRollAdUnitIdOverride, onChanged) { preRollAdUnitIdOverride = it }
    }

    private fun store(key: String, value: String?) = BriefingConfig.store(key, value)

    private fun edit(context: Context, title: String, current: String?, onChanged: () -> Unit, save: (String?) -> Unit) =
        BriefingConfig.edit(context, title, current, onChanged, save)
}
