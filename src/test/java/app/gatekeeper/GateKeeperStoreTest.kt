/*
 * Checks that GateKeeperStore returns null for an unknown app, keeps the later entry when one name
 * appears twice in a put, and lets each put, even an empty one, replace the app's whole list.
 */
package app.gatekeeper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GateKeeperStoreTest {
    @Test
    fun laterDuplicatesWinAndEachPutReplacesTheAppsSet() {
        val store = GateKeeperStore()
        assertNull(store.getGateKeepers("app"))
        store.putGateKeepers("app", listOf(GateKeeper("a", false), GateKeeper("b", true), GateKeeper("a", true)))
        assertEquals(setOf(GateKeeper("a", true), GateKeeper("b", true)), store.getGateKeepers("app")!!.toSet())
        store.putGateKeepers("app", emptyList())
        assertEquals(emptyList<GateKeeper>(), store.getGateKeepers("app"))
    }
}
