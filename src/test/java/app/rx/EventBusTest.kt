/*
 * Checks that EventBus does not replay: a value emitted before subscribing is never seen, so the
 * observer holds just after.
 */
package app.rx

import org.junit.Assert.assertEquals
import org.junit.Test

class EventBusTest {
    @Test
    fun emittedValuesReachCurrentSubscribersOnly() {
        val bus = EventBus<String>()
        bus.emit("before")
        val seen = bus.stream.test()
        bus.emit("after")
        seen.assertValues("after")
        assertEquals(1, seen.values().size)
    }
}
