/*
 * Checks that FavoritesManager reads favorites from the server and writes new ones back to it,
 * using ServerRule's server and manager. A signed-in user with two sections, one of them
 * favorited, must fetch only that one. Adding the second must leave both in the result and in the
 * server's state. A reset, signed-out user must get one empty result, and the server must see no
 * request.
 */
package flipboard.io

import flipboard.model.TocSection
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.ServerRule
import testing.awaitOnMain

@RunWith(RobolectricTestRunner::class)
class FavoritesManagerTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun favoritesComeFromTheServerAndAnAddedOneIsKeptThere() {
        val state = rule.server.state
        state.signIn()
        rule.manager.user.setUserId("1001")
        state.addSection("flipboard/topic%2Fscience", "Science")
        state.addSection("flipboard/topic%2Fart", "Art")
        state.addFavorite("flipboard/topic%2Fscience")

        // awaitOnMain waits for the stream, and last() takes its final emission in case more than
        // one value arrives.
        val fetched = FavoritesManager.fetchFavorites().test().awaitOnMain().values().last()
        assertEquals(listOf("flipboard/topic%2Fscience"), fetched.favorites.map { it.remoteId })
        assertTrue(fetched.favorites.single().isFavorite)

        val art = Section(TocSection("flipboard/topic%2Fart"))
        val added = FavoritesManager.addFavorite(art, "test").test().awaitOnMain().values().last()
        assertEquals(setOf("flipboard/topic%2Fscience", "flipboard/topic%2Fart"), added.favorites.map { it.remoteId }.toSet())
        // The server's own record is checked as well, so a change kept only on the client would
        // fail here.
        assertEquals(2, state.favorites().size)
    }

    @Test
    fun signedOutUsersHaveNoFavoritesAndNoRequestIsMade() {
        rule.manager.user.reset()
        // single() also asserts that a signed-out fetch emits exactly one value.
        val result = FavoritesManager.fetchFavorites().test().awaitOnMain().values().single()
        assertTrue(result.favorites.isEmpty())
        assertEquals(0, rule.server.requestCount)
    }
}
