package util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import flipboard.toolbox.usage.UsageEvent

object FeedLinks {
    /**
     * Opens a web page in the browser, logging the visit under the page's usage tag. The title is
     * what the page is called in the log.
     */
    fun openUrl(activity: Activity, title: String, url: String?, usageTag: String) {
        if (url.isNullOrEmpty()) return
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.url, url)
            .set(UsageEvent.CommonEventData.type, title)
            .set(UsageEvent.CommonEventData.nav_from, usageTag)
            .submit()
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
