package experiments

import flipboard.service.globalSharedPrefs
import json.JsonMapper

/**
 * The server's A/B experiments that this user is in, as the feed's user metadata last sent them:
 * experiment id to group. They are kept in the preferences so they hold across app runs.
 */
object ExperimentHelper {
    private const val PREF_KEY_EXPERIMENTS = "running_experiments"

    private val lock = Any()
    private var running: Map<String, String>? = null

    /** Replaces the stored experiments with [experiments]; null keeps the ones held. */
    @JvmStatic
    fun updateExperiments(experiments: Map<String, Any>?) {
        experiments ?: return
        val groups = experiments.mapValues { (_, group) -> group.toString() }
        synchronized(lock) {
            running = groups
            globalSharedPrefs.edit().putString(PREF_KEY_EXPERIMENTS, JsonMapper.toJson(groups)).apply()
        }
    }

    /** Each running experiment as "id:group", the form sent as ab_test. */
    @JvmStatic
    fun getRunningExperimentsList(): List<String> = load().map { (id, group) -> "$id:$group" }

    private fun load(): Map<String, String> = synchronized(lock) {
        running ?: readStored().also { running = it }
    }

    @Suppress("UNCHECKED_CAST")
    private fun readStored(): Map<String, String> {
        val json = globalSharedPrefs.getString(PREF_KEY_EXPERIMENTS, null) ?: return emptyMap()
        val map = JsonMapper.fromJson(json, Map::class.java) as Map<String, Any?>? ?: return emptyMap()
        return map.mapValues { (_, group) -> group.toString() }
    }
}
