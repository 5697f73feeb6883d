/*
 * Keeps gatekeeper flags per app id in concurrent maps. putGateKeepers replaces an app's whole
 * set, keyed by name, so a later duplicate name overwrites an earlier one. getGateKeepers returns
 * a fresh list copy in no set order, or null when nothing was stored for that app.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    // Props are a map of App.id -> map of gatekeeper props
    private val gateKeepers = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        val gateKeepers = gateKeepers[appId]
        var gateKeepersList: ArrayList<GateKeeper>? = null
        if (gateKeepers != null) {
            gateKeepersList = ArrayList(gateKeepers.size)
            for (entry in gateKeepers) {
                gateKeepersList.add(entry.value)
            }
        }
        return gateKeepersList
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val gateKeepers = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            gateKeepers[gateKeeper.name] = gateKeeper
        }
        // The new map is filled completely before this single put, so readers see either the old
        // set or the new one.
        this.gateKeepers[appId] = gateKeepers
    }
}
