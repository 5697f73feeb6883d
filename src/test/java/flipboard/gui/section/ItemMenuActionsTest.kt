/*
 * Drives the item menu of feed cards under Robolectric against a StandInServer whose state each
 * test seeds before a screen opens. The @Before step points the app's base URL at the server,
 * signs in, adds a magazine holding one comet post, opens it and waits for the card. Each test
 * then long-presses a card, picks menu rows and presses dialog buttons through the helpers, and
 * uses until to wait for the server state and the view tree to agree. card finds a row by its
 * visible text, so removal is checked as card(...) == null. stop clears state that would otherwise
 * carry into the next test in the same process.
 */
package flipboard.gui.section

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.R
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.app.FlipboardApplication
import flipboard.gui.HomeCarouselViewPager
import flipboard.gui.board.HomeCarouselActivity
import flipboard.io.FavoritesManager
import flipboard.gui.section.item.HeroItemView
import flipboard.gui.section.item.StoryBoardCarouselView
import flipboard.model.ConfigSetting
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.model.TocSection
import flipboard.model.UserState
import flipboard.service.BriefingConfig
import flipboard.service.FlipboardManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.ByteArrayOutputStream
import testing.AdClientsRule
import testing.all
import testing.closeActivities
import testing.forgetConfig
import testing.startNext
import testing.texts
import testing.until
import testing.useConfig

/** Report, mute, pin and save an image from the menu (a long press) of a card in the user's own magazine; a reported storyboard page goes at once; on Home, a muted author's cards go and an unmuted page comes back. */
@RunWith(RobolectricTestRunner::class)
class ItemMenuActionsTest {
    /**
     * One server per test instance: started in openMagazine and shut down in stop.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication
    /**
     * Replaced by reopen and openHome, so the helpers read it again on every call rather than
     * holding an old screen.
     */
    private lateinit var activity: FlipboardActivity

    @get:Rule
    val adClients = AdClientsRule()
    /**
     * The remote id the server gave the magazine in openMagazine; reopen and every addItem for the
     * feed use it.
     */
    private lateinit var magazine: String

    /** The feed's card (a row of its list) that shows [text]. */
    private fun card(text: String = "A comet returns") = activity.window.decorView.all().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }
        ?.let { view -> generateSequence(view) { it.parent as? View }.first { it.parent is RecyclerView } }

    /**
     * The shadow's list also keeps dialogs that were shown and later dismissed, so only those
     * still showing count, and the last of them is treated as the dialog on top.
     */
    private fun showing() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** Picks the row titled [title] of the list dialog on top. */
    private fun pick(title: String) {
        // Waits until the top showing dialog is an AlertDialog whose list has the row, matching
        // each adapter item through toString so string and non-string items both match.
        until(title) { (showing().lastOrNull() as? AlertDialog)?.listView?.let { list -> (0 until list.adapter.count).any { list.adapter.getItem(it).toString() == title } } == true }
        val list = (showing().last() as AlertDialog).listView!!
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // Clicks with a null view, passing the row's position as both position and id, which is
        // enough for the list's item click listener to run.
        list.performItemClick(null, index, index.toLong())
    }

    /** Presses the button labelled [label] of a dialog on top. */
    private fun press(label: String) {
        // The wait accepts the button in any showing dialog, but the click below looks only in the
        // last one, so the dialog holding the button must be on top.
        until(label) { showing().any { d -> d.window!!.decorView.all().any { it is Button && it.text.toString() == label && it.isShown } } }
        showing().last().window!!.decorView.all().first { it is Button && it.text.toString() == label && it.isShown }.performClick()
    }

    /** Picks the entry titled [title] of the overflow menu of the feed header in [page]. */
    private fun headerMenu(title: String, page: View = activity.window.decorView) {
        // The click shows a popup that Robolectric records as the latest; its item listener is
        // then called directly with the entry whose title matches, instead of clicking a menu
        // view.
        page.findViewById<View>(R.id.section_header_overflow).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick((0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title == title })
    }

    /** Unmutes [domain] on the Muted sources screen opened from the feed header's menu, which hands its result back to the feed. */
    private fun unmuteOnMutedSources(domain: String) {
        headerMenu("Muted sources")
        // The Muted sources screen that the header menu started.
        val screen = startNext()
        val list = screen.window.decorView.all().filterIsInstance<ListView>().single()
        // Adapter items are compared with == to the domain, so this screen lists the domains as
        // plain strings.
        until("$domain listed") { (0 until list.adapter.count).any { list.adapter.getItem(it) == domain } }
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == domain }
        list.performItemClick(null, index, index.toLong())
        // The feed only learns of the unmute when the result is delivered by hand: the screen
        // finishes, then its intent and result code go to the feed's receiveResult.
        screen.finish()
        shadowOf(activity).receiveResult(screen.intent, shadowOf(screen).resultCode, null)
    }

    /**
     * The !! makes the test fail at once if no card shows the text.
     */
    private fun openCardMenu(text: String = "A comet returns") = card(text)!!.performLongClick()

    private fun reopen() {
        // The link handler starts the section screen through the app. Robolectric records that
        // intent, and the activity is built from it, so the magazine opens the way a navigation
        // would open it.
        SectionLinkHandler.fromId(magazine).navigate(app, "test")
        activity = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Starts Home as the launcher does, with [items] on its board (a topic this test's magazine screen never loaded). */
    private fun openHome(vararg items: FeedItem) {
        // All items go under the space topic before it becomes a favorite, so Home's first load
        // already includes them.
        items.forEach { server.state.addItem("flipboard/topic%2Fspace", it) }
        server.state.addFavorite("flipboard/topic%2Fspace")
        activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    @Before
    fun openMagazine() {
        // commit writes the base URL synchronously, before any screen reads the preference.
        app.appManager.sharedPreferences.edit().putString(FlipboardManager.PREF_KEY_BASE_URL, server.start()).commit()
        server.state.signIn()
        app.appManager.user.setUserId("1001")
        // addMagazine returns the section, and its remoteid becomes the magazine's id.
        magazine = server.state.addMagazine("Sky notes").remoteid!!
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply {
            // The report test expects the flag to carry socialActivityId "oid-comet". sourceDomain
            // example.com is what the "Mute example.com" row names.
            id = "comet"; title = "A comet returns"; sourceURL = "https://example.com/comet"; socialActivityId = "oid-comet"
            sourceDomain = "example.com"
        })
        reopen()
        // The wait also requires the user's own section list to hold the magazine as a magazine;
        // the pin test reads that section through findSection.
        until("card") { card() != null && app.appManager.user.findSection(magazine)?.isMagazine == true }
    }

    /** Home keeps the favorites it loaded, the user the mutes and the app its parsed config, for the whole process; each test ends without them. */
    @After
    fun stop() {
        // Mutes are undone through the user before reset, while the user still holds them.
        app.appManager.user.run { unmuteSources(mutedSources().toList()); reset() }
        closeActivities()
        server.shutdown()
        FavoritesManager.clearFavorites()
        // The ad test sets a config through useConfig; dropping it here lets the next test start
        // without that config.
        forgetConfig()
    }

    @Test
    fun reportingHidesTheItemAndFlagsItOnTheServer() {
        openCardMenu()
        pick("Report")
        pick("Offensive")
        press("Report")
        until("flag") { server.state.flags().isNotEmpty() }
        // The flag holds the reason picked from the list in lower case and the item's
        // socialActivityId, not its id "comet".
        assertEquals(listOf("offensive" to "oid-comet"), server.state.flags().map { it.type to it.oid })
        until("card hidden") { card() == null }
    }

    @Test
    fun mutingTheDomainShowsMutedAndUnmuteUndoesItOnTheServer() {
        openCardMenu()
        pick("Mute example.com")
        // Muting a domain reaches the server as a "source" negative preference. It arrives
        // asynchronously, so the test polls for it.
        until("muted on server") { server.state.negativePreferences("source") == setOf("example.com") }
        // Both must hold at once: a dialog reading "Muted example.com", whose Unmute button is
        // pressed next, and the card gone from the feed.
        until("muted dialog and card gone") { showing().any { "Muted example.com" in texts(it.window!!.decorView) } && card() == null }
        press("Unmute")
        until("unmuted on server") { server.state.negativePreferences("source").isEmpty() }
        // Unmute clears the app's own muted list as well as the server's.
        assertTrue(app.appManager.syncService.mutedSources().isEmpty())
        until("card back") { card() != null }
    }

    @Test
    fun unmutingASourceOnTheMutedSourcesScreenPutsItsCardsBackInTheFeed() {
        openCardMenu()
        pick("Mute example.com")
        // Cancel closes the muted dialog without unmuting, so the card stays out until the Muted
        // sources screen undoes the mute.
        press("Cancel")
        until("card gone") { card() == null }
        headerMenu("Muted sources")
        val screen = startNext()
        val list = screen.window.decorView.all().filterIsInstance<ListView>().single()
        // Exactly one row, the muted domain, so row 0 is clicked.
        until("the muted source listed") { list.adapter.count == 1 && list.adapter.getItem(0) == "example.com" }
        list.performItemClick(null, 0, 0)
        screen.finish()
        shadowOf(activity).receiveResult(screen.intent, shadowOf(screen).resultCode, null)
        until("card back") { card() != null }
        // Checked only once the card is back, because the server request and the feed update both
        // happen asynchronously.
        assertTrue(server.state.negativePreferences("source").isEmpty())
    }

    @Test
    fun sourcesUnmutedOnTheMutedSourcesScreenInTheOrderTheyWereMutedPutTheirCardsBackInTheFeedsOrder() {
        listOf("Rover lands" to "example.com", "Nebula glows" to "nebula.example", "Quiet moon" to "moon.example", "Nebula found" to "nebula.example").forEach { (title, domain) ->
            server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply { this.title = title; sourceURL = "https://$domain/$title".replace(" ", "-"); sourceDomain = domain })
        }
        reopen()
        // The feed shows these cards newest first, the reverse of the order they were added. The
        // comet card is added too but is left out by the filter below.
        val first = listOf("Nebula found", "Quiet moon", "Nebula glows", "Rover lands")
        // The feed's titles from its top (a card put back above the first one shown goes in above it).
        val feed = { activity.window.decorView.all().filterIsInstance<RecyclerView>().flatMap { list -> list.scrollToPosition(0); (0 until list.childCount).flatMap { texts(list.getChildAt(it)) } }.filter { it in first } }
        // Every read scrolls each list back to position 0 first, so the titles always come from
        // the top of the feed.
        until("the feed") { feed() == first }
        // nebula.example is muted first and takes two cards, Nebula found and Nebula glows;
        // moon.example takes only Quiet moon.
        listOf("Nebula found" to "nebula.example", "Quiet moon" to "moon.example").forEach { (title, domain) ->
            openCardMenu(title)
            pick("Mute $domain")
            press("Cancel")
            // Only the long-pressed card is waited for; the other nebula.example card leaves with
            // it.
            until("$title gone") { card(title) == null }
        }
        listOf("nebula.example", "moon.example").forEach { domain ->
            unmuteOnMutedSources(domain)
            // After nebula.example is unmuted, Quiet moon is still out, so the expected feed is
            // [Nebula found, Nebula glows, Rover lands]. After moon.example is unmuted, all four
            // cards are back in their first order.
            val expected = if (domain == "nebula.example") first - "Quiet moon" else first
            until("$domain's cards back in order") { feed() == expected }
        }
    }

    @Test
    fun aHomePageSwipedTwoPagesAwayAndBackAnswersAMuteOnceAndShowsAReloadAndAFollowReadOnItsBar() {
        val space = "flipboard/topic%2Fspace"
        server.state.addSection(space, "Space")
        listOf("Red dwarf" to "dwarf.example", "Nebula glows" to "nebula.example", "Quiet moon" to "moon.example").forEach { (title, domain) ->
            server.state.addItem(space, FeedItem(FeedItem.TYPE_POST).apply { this.title = title; sourceURL = "https://$domain/${title.replace(" ", "-")}"; sourceDomain = domain })
        }
        // Four favorites give Home's pager four pages in the order space, jazz, cooking, travel,
        // so page 0 is Space.
        listOf("jazz", "cooking", "travel").forEach { server.state.addSection("flipboard/topic%2F$it", it) }
        listOf("space", "jazz", "cooking", "travel").forEach { server.state.addFavorite("flipboard/topic%2F$it") }
        activity = Robolectric.buildActivity(HomeCarouselActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val pager = activity.window.decorView.all().filterIsInstance<HomeCarouselViewPager>().single()
        // Counts showing dialogs that name the muted domain, so a mute answered twice would show
        // as 2.
        val mutedDialogs = { domain: String -> showing().count { "Muted $domain" in texts(it.window!!.decorView) } }
        // Each mute requires exactly one muted dialog, then cancels it so the card stays out and
        // no dialog is left over for the next mute.
        val mute = { title: String, domain: String ->
            until(title) { card(title) != null }
            openCardMenu(title)
            pick("Mute $domain")
            until("$title gone, its source's dialog shown") { card(title) == null && mutedDialogs(domain) > 0 }
            assertEquals(1, mutedDialogs(domain))
            press("Cancel")
        }
        // The first mute happens before any swipe; the second, after the round trip, checks that
        // the re-added Space page still answers only once.
        mute("Quiet moon", "moon.example")
        // Cooking and Travel take Space's page out of the pager; back on Space it is put in again.
        listOf(2, 3, 0).forEach { pager.setCurrentItem(it, false); until("page $it") { pager.currentItem == it } }
        mute("Nebula glows", "nebula.example")

        // The new story has no sourceDomain and shows only after the reload below.
        server.state.addItem(space, FeedItem(FeedItem.TYPE_POST).apply { title = "Comet tail"; sourceURL = "https://comet.example/tail" })
        // From now on the server's user state has Space followed as a topic, so the reload can
        // read the follow.
        server.state.saveUserState(server.state.account!!, UserState.Data(listOf(TocSection(space).apply { title = "Space"; feedType = "topic" })))
        // The page is found by its content rather than by pager index, because a ViewPager's child
        // order need not match page positions.
        val page = { (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { "Red dwarf" in texts(it) } }
        headerMenu("Reload", page()!!)
        // Whether the following and personalize buttons of that page's header are shown; null
        // while the page is absent.
        val bar = { listOf(R.id.section_header_following, R.id.section_header_personalize).map { page()?.findViewById<View>(it)?.isShown } }
        until("the new story") { card("Comet tail") != null }
        until("the follow read on the bar") { bar() == listOf(true, true) }
        // The reload must not bring back the two muted sources' cards.
        assertTrue(card("Quiet moon") == null && card("Nebula glows") == null)
    }

    @Test
    fun aCardUnmutedAfterAnAdWasPlacedMeanwhileGoesBackInItsPlace() {
        // Briefing config is also served by this server, and the config turns off both CCPA and
        // GDPR consent.
        app.appManager.sharedPreferences.edit().putString(BriefingConfig.PREF_KEY_BASE_URL, server.baseUrl()).commit()
        useConfig(ConfigSetting().apply { disableConsentCCPA = true; disableConsentGDPR = true })
        // Spiral arms first and the comet last, both from example.com.
        (29 downTo 2).forEach { server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply { title = "Story $it"; sourceURL = "https://news.example/$it" }) }
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply { title = "Spiral arms"; sourceURL = "https://example.com/arms"; sourceDomain = "example.com" })
        // The ad "Telescopes on sale" is added to the magazine after the stories and is placed in
        // the feed as the user scrolls.
        server.state.addAd(magazine, "Telescopes on sale")
        reopen()
        // The first RecyclerView holding more than five items, which singles out the feed from any
        // smaller list.
        val list = { activity.window.decorView.all().filterIsInstance<RecyclerView>().first { (it.adapter?.itemCount ?: 0) > 5 } }
        until("the feed") { card("Spiral arms") != null }
        openCardMenu("Spiral arms")
        pick("Mute example.com")
        press("Cancel")
        // Each poll that misses the ad scrolls 100 pixels down; run returns false, so until keeps
        // polling until the ad card is attached.
        until("the ad placed") { card("Telescopes on sale") != null || run { list().scrollBy(0, 100); false } }
        unmuteOnMutedSources("example.com")
        // The cards' titles in the feed's order, read from its top down.
        val titles = (2..29).map { "Story $it" } + listOf("Spiral arms", "A comet returns", "Telescopes on sale")
        // Scrolls to the top, then for itemCount rounds records the first title of each attached
        // child under its adapter position and scrolls half a screen. The sorted map puts titles
        // in feed order, and a row seen twice just overwrites its entry.
        val feed = {
            val (l, seen) = list() to sortedMapOf<Int, String>()
            l.scrollBy(0, -1_000_000)
            repeat(l.adapter!!.itemCount) {
                (0 until l.childCount).map(l::getChildAt).forEach { v -> texts(v).firstOrNull { it in titles }?.let { seen[l.getChildAdapterPosition(v)] = it } }
                l.scrollBy(0, l.height / 2)
            }
            seen.values.toList()
        }
        val stories = { feed().filterNot { it == "Telescopes on sale" } }
        // 30 cards: Story 2 to 29 (28 cards), plus Spiral arms, plus the comet.
        until("the cards back") { stories().size == 30 }
        // Newest first: Spiral arms was added last, then Story 2 down to Story 29, and the comet,
        // added in openMagazine, comes last.
        assertEquals(listOf("Spiral arms") + (2..29).map { "Story $it" } + "A comet returns", stories())
        // With the ad included, the comet is still the final card, so the ad was placed above it
        // rather than after it.
        assertEquals("A comet returns", feed().last())
    }

    @Test
    fun mutingAnAuthorOnHomeTakesTheirCardsAway() {
        // Dust trail has no author, while The tail is by user 2077, shown as Zed; both share
        // example.com.
        openHome(FeedItem(FeedItem.TYPE_POST).apply { id = "dust"; title = "Dust trail"; sourceURL = "https://example.com/dust" },
            FeedItem(FeedItem.TYPE_POST).apply { id = "tail"; title = "The tail"; sourceURL = "https://example.com/tail"; userid = "2077"; authorDisplayName = "Zed" })
        until("cards") { card("The tail") != null && card("Dust trail") != null }
        openCardMenu("The tail")
        pick("Mute Zed")
        // Muting an author asks for confirmation through a Mute button.
        press("Mute")
        until("card gone") { card("The tail") == null }
        // The author mute reaches the server as a block of the user id, not the display name.
        assertEquals(setOf("2077"), server.state.blocked())
        // Dust trail shares the domain but has no author, so it must survive the author mute.
        assertTrue(card("Dust trail") != null)
    }

    @Test
    fun aMutedAuthorsAndSourcesCardsStayOutAfterReloadAndReopening() {
        // The tail is on example.org, so only the author mute can remove it; the comet on
        // example.com goes only through the source mute.
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply { id = "tail"; title = "The tail"; sourceURL = "https://example.org/tail"; userid = "2077"; authorDisplayName = "Zed" })
        reopen()
        until("cards") { card("The tail") != null }
        openCardMenu("The tail")
        pick("Mute Zed")
        press("Mute")
        openCardMenu()
        // The muted dialog from this pick is left open; the checks that follow do not need it
        // closed.
        pick("Mute example.com")
        until("cards gone") { card("The tail") == null && card() == null }
        // New moon is on example.org with no author, so the reload must show it while still
        // leaving both muted cards out.
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_POST).apply { id = "moon"; title = "New moon"; sourceURL = "https://example.org/moon" })
        headerMenu("Reload")
        until("reloaded") { card("New moon") != null }
        assertTrue(card("The tail") == null && card() == null)
        // Opening the magazine again starts a new screen, so the mutes must hold beyond the screen
        // where they were made.
        reopen()
        until("reopened") { card("New moon") != null }
        assertTrue(card("The tail") == null && card() == null)
    }

    @Test
    fun pinningShowsItsMessageAndMakesTheItemTheSectionsPinnedOne() {
        // The section is taken before pinning, so observePinned below reads the same section
        // object.
        val section = app.appManager.user.findSection(magazine)!!
        openCardMenu()
        pick("Pin to top")
        until("pinned message") { ShadowToast.getTextOfLatestToast() == "Item pinned" }
        // The first value the section emits for this card and item id must already say pinned.
        assertTrue(section.observePinned(card()!!, "comet").blockingFirst())
        assertTrue(server.state.items(magazine).single { it.id == "comet" }.pinned)
    }

    @Test
    fun aReportedStoryboardPageLeavesTheStoryboardAtOnce() {
        // Two pages, each with its own socialActivityId, put into one storyboard group below.
        val pages = listOf("dust" to "Dust trail", "tail" to "The tail").map { (id, title) -> FeedItem(FeedItem.TYPE_POST).apply { this.id = id; this.title = title; sourceURL = "https://example.com/$id"; socialActivityId = "oid-$id" } }
        server.state.addItem(magazine, FeedItem("group").apply { id = "board"; title = "Comet week"; groupType = FeedItem.GROUP_TYPE_STORYBOARD; items = pages })
        reopen()
        val board = { activity.window.decorView.all().filterIsInstance<StoryBoardCarouselView>().first() }
        until("storyboard") { activity.window.decorView.all().any { it is TextView && it.text == "Dust trail" } }
        // The overflow button of the hero view that shows Dust trail, not of the feed card, opens
        // the page's item menu.
        board().all().filterIsInstance<HeroItemView>().first { "Dust trail" in texts(it) }.findViewById<View>(R.id.storyboard_item_action_bar_overflow).performClick()
        pick("Report")
        pick("Offensive")
        press("Report")
        until("page gone") { "Dust trail" !in texts(board()) }
        // Only the reported page leaves; the other page stays in the storyboard.
        assertTrue("The tail" in texts(board()))
    }

    @Test
    fun unmutingAStoryboardPagesSourceOnHomeBringsThePageBack() {
        // Each page has its own domain, so muting dust.example touches only one page.
        val pages = listOf("dust" to "Dust trail", "tail" to "The tail").map { (id, title) -> FeedItem(FeedItem.TYPE_POST).apply { this.id = id; this.title = title; sourceURL = "https://$id.example/$id"; sourceDomain = "$id.example" } }
        openHome(FeedItem("group").apply { id = "board"; title = "Comet week"; groupType = FeedItem.GROUP_TYPE_STORYBOARD; items = pages })
        val board = { activity.window.decorView.all().filterIsInstance<StoryBoardCarouselView>().first() }
        until("storyboard") { activity.window.decorView.all().any { it is TextView && it.text == "Dust trail" } }
        board().all().filterIsInstance<HeroItemView>().first { "Dust trail" in texts(it) }.findViewById<View>(R.id.storyboard_item_action_bar_overflow).performClick()
        // No button is pressed here, so the muted dialog stays open for Unmute below.
        pick("Mute dust.example")
        until("page gone") { "Dust trail" !in texts(board()) }
        press("Unmute")
        until("page back") { "Dust trail" in texts(board()) }
        assertTrue(app.appManager.syncService.mutedSources().isEmpty())
    }

    @Test
    fun aStatusCardsLongPressOpensItsItemMenu() {
        // A status item carries its words in text rather than title, and the card is found by that
        // text.
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_STATUS).apply { id = "note"; text = "Clear skies tonight"; socialActivityId = "oid-note" })
        reopen()
        until("status card") { card("Clear skies tonight") != null }
        openCardMenu("Clear skies tonight")
        pick("Pin to top")
        until("pinned") { server.state.items(magazine).single { it.id == "note" }.pinned }
    }

    @Test
    fun anImageCardsMenuSavesItsImageIntoTheMediaStore() {
        // Encodes a 4×4 bitmap as PNG; these bytes are served as the image and must come back
        // unchanged.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.state.addItem(magazine, FeedItem(FeedItem.TYPE_IMAGE).apply {
            // putImage returns a path on the server, which is joined to its base URL to form the
            // image URL.
            id = "sunset"; title = "Sunset"; sourceURL = "https://photos.example/sunset"; image = Image(server.baseUrl() + server.state.putImage("sunset.png", png))
        })
        // The first row inserted through a fresh resolver is number 1; the saved notification reads it back.
        val (resolver, images) = shadowOf(app.contentResolver) to MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        // Whatever the app writes to row 1 is captured in saved.
        val saved = ByteArrayOutputStream().also { resolver.registerOutputStream(Uri.parse("$images/1"), it) }
        // Reading row 1 back returns the bytes written so far.
        resolver.registerInputStreamSupplier(Uri.parse("$images/1")) { saved.toByteArray().inputStream() }
        reopen()
        until("image card") { card("Sunset") != null }
        openCardMenu("Sunset")
        pick("Save image")
        until("saved") { ShadowToast.getTextOfLatestToast() == "Image saved" }
        // Exactly one insert, made on the images collection URI itself.
        assertEquals(images, resolver.insertStatements.single().uri)
        // The saved file holds the served PNG byte for byte.
        assertArrayEquals(png, saved.toByteArray())
    }
}
