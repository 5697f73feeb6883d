package app.di

import flipboard.service.globalSharedPrefs
import json.JsonMapper

/**
 * Holds the user's unified ad ids (one id per id source, e.g. a shared-identity provider) and
 * gives them to the ad server in its extended-ids form. The ids are kept in the preferences.
 */
object UnifiedIdManager {
    private const val PREF_KEY_PREFIX = "unified_id."

    /** Stores [id] for [source]; a null or blank id removes the source's id. */
    @JvmStatic
    fun setUnifiedId(source: String, id: String?) {
        globalSharedPrefs.edit().apply {
            if (id.isNullOrBlank()) remove(PREF_KEY_PREFIX + source) else putString(PREF_KEY_PREFIX + source, id)
        }.apply()
    }

    /**
     * The stored ids as a JSON array of `{"source": ..., "uids": [{"id": ...}]}`, or null when
     * there is none.
     */
    @JvmStatic
    fun getUnifiedIdsStringForFlint(): String? {
        val eids = globalSharedPrefs.all
            .filterKeys { it.startsWith(PREF_KEY_PREFIX) }
            .mapNotNull { (key, value) ->
                (value as? String)?.let { id ->
                    mapOf("source" to key.removePrefix(PREF_KEY_PREFIX), "uids" to listOf(mapOf("id" to id)))
                }
            }
        return if (eids.isEmpty()) null else JsonMapper.toJson(eids)
    }
}
