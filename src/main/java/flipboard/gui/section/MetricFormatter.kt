package flipboard.gui.section

import android.content.Context
import flipboard.model.Metric
import res.R

/**
 * Texts for the counts the server sends with sections and profiles. The values arrive already
 * formatted ("1.2K"); only the words around them are added here.
 */
object MetricFormatter {
    /** "1.2K followers" for a follower count, "<value> <name>" for other metrics (the value alone without a name). */
    @JvmStatic
    fun format(context: Context, metric: Metric): String? {
        val value = metric.value ?: return null
        val name = metric.displayName
        return when {
            metric.type == "follower" -> context.getFollowersFormatted(value)
            name.isNullOrEmpty() -> value
            else -> "$value $name"
        }
    }
}

/** "1.2K followers", from the count as the server formatted it. */
fun Context.getFollowersFormatted(followers: String): String = getString(R.string.followers_count_format, followers)
