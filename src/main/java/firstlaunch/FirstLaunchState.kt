package firstlaunch

import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.globalSharedPrefs
import json.JsonMapper

/**
 * What first launch knows about how the app was reached (the referring section, link and
 * referrer, and the source that sent the user), kept in the global preferences until an exit
 * event reports it, and the first-launch settings file with the topics to follow by default.
 */
object FirstLaunchState {

    private const val CONFIG_FILE = "firstLaunch.json"
    private const val KEY_SECTION_ID = "first_launch_section_id"
    private const val KEY_SOURCE = "first_launch_source"
    private const val KEY_URL = "first_launch_url"
    private const val KEY_REFER_URL = "first_launch_refer_url"

    /** The first-launch settings file ([CONFIG_FILE], fetched like the other remote settings). */
    class FirstLaunchConfig {
        @Suppress("PropertyName")
        var TopicPickerDefaultSections: List<TocSection>? = null
    }

    /** The first-launch settings as last fetched, or null when there are none yet or they don't parse. */
    fun getFirstLaunchConfig(): FirstLaunchConfig? = try {
        JsonMapper.fromJson(FlipboardManager.instance.getRemoteConfigFile(CONFIG_FILE).readLocalBytes(), FirstLaunchConfig::class.java)
    } catch (e: Exception) {
        null
    }

    fun getSectionId(): String? = globalSharedPrefs.getString(KEY_SECTION_ID, null)

    fun setSectionId(sectionId: String?) = put(KEY_SECTION_ID, sectionId)

    fun getSource(): String? = globalSharedPrefs.getString(KEY_SOURCE, null)

    fun setSource(source: String?) = put(KEY_SOURCE, source)

    fun getUrl(): String? = globalSharedPrefs.getString(KEY_URL, null)

    fun setUrl(url: String?) = put(KEY_URL, url)

    fun getReferUrl(): String? = globalSharedPrefs.getString(KEY_REFER_URL, null)

    fun setReferUrl(referUrl: String?) = put(KEY_REFER_URL, referUrl)

    // A null value removes the key.
    private fun put(key: String, value: String?) {
        globalSharedPrefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
