/*
 * Declares the consent component, which also inherits network-client and campaign-manager
 * behaviour. It has a setup call that reports settings, completion or failure through three
 * callbacks, and a factory method that builds a typed consent request.
 */
package consent

import app.network.model.BaseHeaderItem
import app.network.model.ConsentModel
import app.network.model.ConsentSettings

import exec.Request

import network.NetworkClient
import campaign.CampaignManager

import options.ConsentConfig

import request.ConsentRequestParams

import callback.ConsentCallbackData

interface ConsentManager : NetworkClient, CampaignManager {

    fun setupConsent(
        headerItem: BaseHeaderItem,
        onSettingsReceived: (ConsentSettings?) -> Unit,
        onConsentComplete: () -> Unit,
        onConsentFailed: (Throwable?) -> Unit
    )

    fun createRequest(params: ConsentRequestParams, config: ConsentConfig, onCallback: (data: ConsentCallbackData) -> Unit, tag: String): Request<ConsentModel>

    companion object
}
