/*
 * Adds a create extension on the ConsentManager companion, so callers get a ConsentManager without
 * naming ConsentManagerImpl; its six dependencies are passed through in the same order.
 */
package consent

import campaign.CampaignManager
import util.ConsentManagerUtils
import exec.ExecManager
import storage.DataStorage
import network.NetworkClient
import logging.Logger

/**
 * Factory function to create a ConsentManager
 */
fun ConsentManager.Companion.create(
    nc: NetworkClient,
    campaignManager: CampaignManager,
    consentManagerUtils: ConsentManagerUtils,
    dataStorage: DataStorage,
    logger: Logger,
    execManager: ExecManager
): ConsentManager {
    return ConsentManagerImpl(
        nc,
        campaignManager,
        consentManagerUtils,
        dataStorage,
        logger,
        execManager
    )
}
