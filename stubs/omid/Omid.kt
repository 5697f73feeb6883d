// Stand-in for the IAB Open Measurement (OM) SDK: the partner build the ad code measures viewability
// with is not served by any package registry. It keeps the same API and the session state (active,
// started, finished, the registered view) but measures nothing and reports to no verification vendor.
package com.iab.omid.library.flipboard

import android.content.Context

object Omid {
    @Volatile
    private var active = false

    @JvmStatic
    fun activate(context: Context) {
        active = true
    }

    @JvmStatic
    fun isActive(): Boolean = active
}

object ScriptInjector {
    /** Puts [scriptContent] in a script tag at the start of the html's head (or of the html itself). */
    @JvmStatic
    fun injectScriptContentIntoHtml(scriptContent: String, html: String): String {
        val tag = "<script type=\"text/javascript\">$scriptContent</script>"
        val head = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
        return if (head != null) html.substring(0, head.range.last + 1) + tag + html.substring(head.range.last + 1)
        else tag + html
    }
}
