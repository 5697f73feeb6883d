package flipboard.io

import com.google.gson.Gson
import flipboard.service.AppManager
import flipboard.service.Section
import java.io.File

/**
 * Keeps each section's items on disk, one file per section, so that a section can be shown again
 * without a fetch; a section whose remote id changes has its file deleted.
 */
object SectionCache {
    private val gson = Gson()

    private fun fileOf(section: Section): File {
        val dir = File(AppManager.instance.appContext.cacheDir, "sections")
        dir.mkdirs()
        return File(dir, Integer.toHexString(section.sectionId.hashCode()))
    }

    fun save(section: Section) {
        fileOf(section).writeText(gson.toJson(section.items))
    }

    fun delete(section: Section) {
        fileOf(section).delete()
    }
}
