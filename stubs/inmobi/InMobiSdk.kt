// Stand-in for the InMobi ads SDK (not served here), which the consent code tells the user's GDPR
// consent. Without the SDK there is no ad network to tell, so the consent is not passed on.
package com.inmobi.sdk

import org.json.JSONObject

object InMobiSdk {
    @JvmStatic
    fun updateGDPRConsent(consentObject: JSONObject) {}
}
