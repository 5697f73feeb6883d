/*
 * Runs the home carousel activity under Robolectric against a StandInServer the app is signed in
 * to, and covers tab navigation, target pages from intents, ad placement and usage upload,
 * consent, notifications, the privacy prompt, and the tips and dialogs the server's user comms
 * trigger. Each test seeds server.state with sections, favorites, items, ads or comms before
 * launching. It then polls with until or idleUntil, because loading finishes later on the main
 * looper. Process-wide caches are reached through private fields and reset in stop. Shown tips are
 * found through the application shadow's latest popup window, and their anchor through that
 * window's private field.
 */
package flipboard.gui.board

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.feed.UserCommsManager
import flipboard.R
import flipboard.activities.GenericFragmentActivity
import flipboard.app.FlipboardApplication
import flipboard.consent.ConsentHelper
import flipboard.gui.search.SearchPhoneActivity
import flipboard.io.FavoritesManager
import flipboard.model.ConfigSetting
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsType
import flipboard.service.getGlobalSharedPrefs
import java.lang.ref.WeakReference
import java.time.Duration
import notifications.NotificationsPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.StandInState
import testing.AdClientsRule
import testing.awaitOnMain
import testing.closeActivities
import testing.connectNetwork
import testing.signInTo
import testing.idleUntil
import testing.openFromHome
import testing.startNext
import testing.tap
import testing.texts
import testing.until
import testing.visibleTexts
import testing.search

/** The home screen's tabs and start-up prompts, on the app's own manager, against the stand-in server (signed in). */
@RunWith(RobolectricTestRunner::class)
class HomeCarouselActivityTest {
    /**
     * A new server for each test instance; stop shuts it down.
     */
    private val server = StandInServer()
    private val app = RuntimeEnvironment.getApplication() as FlipboardApplication

    @get:Rule
    val adClients = AdClientsRule()

    /**
     * Runs before every test, so each launch below starts with a signed-in user.
     */
    @Before
    fun signIn() {
        app.signInTo(server)
    }

    /** The parsed config, the global settings and the favorites outlive one test; each test ends without them. */
    private val cachedConfig = Class.forName("flipboard.service.ConfigRepositoryKt").getDeclaredField("cachedConfig").apply { isAccessible = true }
    /**
     * Read once per test; stop clears it with commit so the next test starts on empty settings.
     */
    private val prefs = getGlobalSharedPrefs()
    /**
     * The map held by the UserCommsManager object itself, reached through its private field, so
     * stop can clear it in place.
     */
    private val userComms = UserCommsManager::class.java.getDeclaredField("itemCache").apply { isAccessible = true }.get(UserCommsManager) as MutableMap<*, *>

    @After
    fun stop() {
        // A tip left open stays on this test's Home, which a later test's events may lay out before it has an application.
        shownPopup()?.dismiss()
        closeActivities()
        server.shutdown()
        // The field is static, so the receiver is null; null leaves no parsed config for the next
        // start.
        cachedConfig.set(null, null)
        prefs.edit().clear().commit()
        FavoritesManager.clearFavorites()
        // The comms fetched stay cached for the process; a fresh install starts without them.
        userComms.clear()
    }

    /** Starts Home as the launcher does, on a network, with the config parsed (no consent required, then [set]). */
    private fun startFromTheLauncher(set: ConfigSetting.() -> Unit = {}): HomeCarouselActivity {
        // The caller's block runs after both consent flags are disabled, so it can switch them
        // back or set any other setting.
        cachedConfig.set(null, ConfigSetting().apply { disableConsentCCPA = true; disableConsentGDPR = true }.apply(set))
        connectNetwork()
        // Unlike launch, which builds its intent with buildIntent and an optional target, this
        // uses the package's launcher intent.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(HomeCarouselActivity::class.java, launch).setup().get()
    }

    /**
     * Id and text are both the title, so a test can find the shown tip by looking for its id among
     * the popup's texts.
     */
    private fun tooltip(title: String) = UserCommsItem(title, UserCommsType.TOOLTIP, title, displayStyleType = UserCommsDisplayType.HINT, closeButtonTitle = "Got it")
    /**
     * Null when no popup was shown or the latest one has been dismissed.
     */
    private fun shownPopup() = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }
    /**
     * The view the popup was shown against, read from its private weak reference; null if there
     * was none or it has been collected.
     */
    private fun PopupWindow.anchor() = (PopupWindow::class.java.getDeclaredField("mAnchor").apply { isAccessible = true }.get(this) as WeakReference<*>).get() as View?

    private fun launch(target: HomeCarouselActivity.CarouselTarget? = null): ActivityController<HomeCarouselActivity> =
        Robolectric.buildActivity(HomeCarouselActivity::class.java, HomeCarouselActivity.buildIntent(app, "test", target)).setup()

    /**
     * Child index in the bottom bar; the tests use 0 for Home, 2 for search, 3 for notifications
     * and 4 for the profile.
     */
    private fun HomeCarouselActivity.tab(index: Int): View = findViewById<ViewGroup>(R.id.bottom_nav_ui_bottom_nav).getChildAt(index)
    /**
     * The flipper's children line up with the bottom bar's, so this index matches the tab indices
     * above.
     */
    private fun HomeCarouselActivity.shownTab(): Int = findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).displayedChild

    @Test
    fun aTargetPageInTheLaunchOrANewIntentOpensThatTab() {
        val controller = launch(HomeCarouselActivity.CarouselTarget.FourthPageTarget())
        assertEquals(4, controller.get().shownTab())

        // newIntent delivers to the running activity instead of starting another one.
        controller.newIntent(HomeCarouselActivity.buildIntent(app, "test", HomeCarouselActivity.CarouselTarget.ThirdPageTarget()))
        assertEquals(3, controller.get().shownTab())
    }

    @Test
    fun theTabsOpenSearchAndSettingsAndBackReturnsHome() {
        val activity = launch().get()
        // nextStartedActivity takes the started intents one at a time, in order, so each assertion
        // reads the start caused by the tap just before it.
        val started = shadowOf(app)

        activity.tab(2).performClick()
        activity.findViewById<View>(R.id.search_tab_field).performClick()
        assertEquals(SearchPhoneActivity::class.java.name, started.nextStartedActivity.component?.className)

        activity.tab(4).performClick()
        activity.findViewById<View>(R.id.profile_tab_settings).performClick()
        assertEquals(GenericFragmentActivity::class.java.name, started.nextStartedActivity.component?.className)

        // From the profile tab, back returns to tab 0 instead of finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, activity.shownTab())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anAdOfTheServerIsPlacedInAHomeBoardOnScrollWithItsImpressionAndTheRunsUsageEventsRecorded() {
        val science = "flipboard/topic%2Fscience"
        connectNetwork()
        // Thirty stories, so feedOf can tell the board's feed from smaller lists by its item
        // count.
        server.state.addSection(science, "Science")
        (1..30).forEach { server.state.addItem(science, "Story $it", sourceURL = "https://news.example/$it") }
        server.state.addFavorite(science)
        val ad = server.state.addAd(science, "Telescopes on sale")
        val root = launch().get().window.decorView
        until("the board's stories") { "Story 30" in visibleTexts(root) }
        val feed = feedOf(root)!!
        // Each poll that misses the ad scrolls the feed by 100 pixels and still yields false, so
        // the scrolling goes on until the ad card is on screen.
        until("the ad card") { "Telescopes on sale" in visibleTexts(root) || run { feed.scrollBy(0, 100); false } }
        until("its impression") { StandInState.AdEvent("impression", ad.impressionValue, "impression") in server.state.adEvents() }
        // The run's usage events (the ad's placement among them) reach the server's usage upload.
        val events = { server.state.usageEvents().filter { it.get("session_id")?.asString == app.usageManager.sessionId } }
        until("this run's usage events") { events().isNotEmpty() }
        // Only the first five characters of the version are compared.
        assertEquals("1.0-1", events().first().get("app_version").asString.take(5))
    }

    /**
     * Depth-first in child order: returns the first RecyclerView with at least 30 items, or null
     * if the tree has none.
     */
    private fun feedOf(view: View): RecyclerView? = (view as? RecyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) >= 30 }
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { feedOf(group.getChildAt(it)) } }

    @Test
    fun theConsentFlowAtLaunchLeavesConsentStored() {
        assertTrue(ConsentHelper.isConsentMissing())
        // launch leaves the cached config as it is, instead of disabling both consents the way
        // startFromTheLauncher does, so the consent flow runs.
        launch()
        until("consent stored") { !ConsentHelper.isConsentMissing() }
        // The stored string must match exactly.
        assertEquals("1---", ConsentHelper.getCCPAConsent())
    }

    @Test
    fun theNotificationsTabShowsTheUsersNotificationsAndClearsItsDot() {
        // An item in the notifications section gives the user an unread notification, which should
        // show the dot.
        server.state.addItem(NotificationsPresenter.NOTIFICATIONS_SECTION_ID, "Ann liked your flip")
        val activity = launch().get()
        val dot = activity.tab(3).findViewById<View>(R.id.bottom_nav_view_dot)
        // idleUntil returns whether the condition came true instead of failing, so the assertion
        // after it is what fails the test.
        idleUntil { dot.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, dot.visibility)

        activity.tab(3).performClick()
        val page = activity.findViewById<ViewFlipper>(R.id.bottom_nav_ui_view_flipper).getChildAt(3)
        idleUntil { "Ann liked your flip" in texts(page) }
        assertTrue(texts(page).toString(), "Ann liked your flip" in texts(page))
        // Opening the tab clears the dot.
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun aLauncherStartShowsANewerPrivacyPolicy() {
        // Seen version 1 against a config version of 2: the newer policy has to be prompted.
        prefs.edit().putInt("privacy_policy_version_seen", 1).commit()
        val activity = startFromTheLauncher { privacyPolicyVersion = 2 }
        until("privacy prompt") { activity.supportFragmentManager.findFragmentByTag("privacy_policy_changed") != null }
    }

    @Test
    fun thePersonalizeTipShowsOnTheUnfollowedForYouFeedsButtonWhichOpensTheSheetAndTheNextStartGoesOnToTheHistoryTip() {
        prefs.edit().putBoolean("location_prompt_shown", true).putBoolean("view_history_has_items", true).commit()
        val forYou = "auth/flipboard/coverstories"
        server.state.addSection(forYou, "For You")
        server.state.addFavorite(forYou)
        // The personalize tip is listed first; the history tip only comes up on the second start
        // below.
        server.state.userComms += listOf(tooltip("personalize_for_you"), tooltip("history_profile_tab_tooltip"))
        startFromTheLauncher()
        // return@until false covers the time before any popup shows, since texts needs a view.
        until("personalize tip") { "personalize_for_you" in texts(shownPopup()?.contentView ?: return@until false) }
        val button = shownPopup()!!.anchor()!!
        assertEquals(R.id.section_header_personalize, button.id)
        // Dismissed first, so the open tip doesn't cover the button.
        shownPopup()!!.dismiss()
        button.performClick()
        // The personalize sheet is the showing dialog that holds the board customize cloud.
        until("the personalize sheet") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.board_customize_cloud) != null } }

        // Same process, same settings: the next start must go on to the history tip, which shows
        // that the personalize tip was marked as seen.
        startFromTheLauncher()
        until("history tip") { "history_profile_tab_tooltip" in texts(shownPopup()?.contentView ?: return@until false) }
    }

    /** Opens the topic [title] from a search for it, as a user does from Home, and taps its header's follow button. */
    private fun followFromItsHeader(title: String): View {
        // Builds a SEQUENCE action, so accepting one comm shows the comm with the given id next.
        val next = { id: String -> UserCommsAction(UserCommsActionType.SEQUENCE, id) }
        // The chain runs dialog, snackbar, tip, tip, each accept naming the next id; %s is filled
        // with the topic's title, as in "Add Space to Home?".
        server.state.userComms += listOf(
            UserCommsItem("add_magazine_to_home", UserCommsType.DIALOG, "Add %s to Home?", acceptButtonTitle = "Add", acceptButtonAction = next("topic_added_to_home_check_it_out")),
            UserCommsItem("topic_added_to_home_check_it_out", UserCommsType.DIRECT_RESPONSE, "Added", displayStyleType = UserCommsDisplayType.SNACKBAR,
                acceptButtonTitle = "Check it out", acceptButtonAction = next("topic_added_to_home_tip")),
            UserCommsItem("topic_added_to_home_tip", UserCommsType.TOOLTIP, "topic_added_to_home_tip", displayStyleType = UserCommsDisplayType.HINT,
                acceptButtonTitle = "Got it", acceptButtonAction = next("topic_added_personalize_tip")),
            UserCommsItem("topic_added_personalize_tip", UserCommsType.TOOLTIP, "Personalize %s", displayStyleType = UserCommsDisplayType.HINT, closeButtonTitle = "Got it"))
        val search = openFromHome(2, R.id.search_tab_field)
        // The query is lowercased, while the result is tapped by its exact title.
        search.findViewById<EditText>(R.id.search_view_input).search(title.lowercase())
        search.window.decorView.tap(title)
        // Builds the activity the tap on the result started.
        val topic = startNext().window.decorView
        topic.tap(app.getString(R.string.follow_button))
        // Returned so callers can tap the snackbar's "Check it out" on this screen.
        return topic
    }

    /** Follows Science, adds it to Home and checks it out: Home opens on it with its tip on its title. */
    private fun addScienceAndCheckItOut() {
        val science = "flipboard/topic%2Fscience"
        server.state.addSection(science, "Science")
        val topic = followFromItsHeader("Science")
        until("the add-to-home offer") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } != null }
        ShadowDialog.getLatestDialog().window!!.decorView.tap("Add")
        // Waits for the server's favorites, not the UI, so the next tap comes after the add has
        // gone through.
        until("Science on Home") { science in server.state.favorites().map { it.remoteid } }
        topic.tap("Check it out")
        // Builds the Home that "Check it out" started.
        startNext()
        until("its tip") { "topic_added_to_home_tip" in texts(shownPopup()?.contentView ?: return@until false) }
        // The anchor's only text is the topic's name, so the tip points at its title.
        assertEquals(listOf("Science"), texts(shownPopup()!!.anchor()!!))
    }

    @Test
    fun followingATopicFromItsHeaderOffersToAddItToHomeAndCheckingItOutShowsItsTipOnItsTitle() {
        addScienceAndCheckItOut()
    }

    @Test
    fun followingATopicAlreadyOnHomeOffersNothing() {
        server.state.addSection("flipboard/topic%2Fspace", "Space")
        server.state.addFavorite("flipboard/topic%2Fspace")
        followFromItsHeader("Space")
        assertFalse(idleUntil(2_000) { ShadowDialog.getShownDialogs().any { it.isShowing && "Add Space to Home?" in texts(it.window!!.decorView) } })
    }

    @Test
    fun anAddedTopicsPersonalizeTipShowsOnItsOwnPageNotOnForYou() {
        // For You is the first favorite, so Home opens on it and Science comes second.
        server.state.addSection("auth/flipboard/coverstories", "For You")
        server.state.addFavorite("auth/flipboard/coverstories")
        addScienceAndCheckItOut()
        // The one "Got it" on the topic tip accepts it, which moves the sequence on to the
        // personalize tip; single fails if there are none or several.
        ArrayList<View>().also { shownPopup()!!.contentView.findViewsWithText(it, "Got it", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()
        // A showing popup counts only if one of its texts starts with "Personalize".
        val tip = { shownPopup()?.takeIf { texts(it.contentView).any { t -> t.startsWith("Personalize") } } }

        val home = startFromTheLauncher()
        // Two boards plus the board-creator page: For You at 0, Science at 1, a count of 3.
        until("Home on For You, then Science next to it") { home.pager().currentItem == 0 && home.pager().adapter!!.count == 3 }
        assertFalse(idleUntil(2_000) { tip() != null })
        // Jumps to Science without animation.
        home.pager().setCurrentItem(1, false)
        until("Science's personalize tip") { tip() != null }
        assertEquals(listOf("Personalize Science"), texts(tip()!!.contentView).filter { it.startsWith("Personalize") })
        // The tip sits on the personalize button, and that button is at least partly on screen.
        assertTrue(tip()!!.anchor()!!.let { it.id == R.id.section_header_personalize && Rect().let { r -> it.getGlobalVisibleRect(r) } })
    }

    @Test
    fun theSearchMoreTopicsTipShowsAfterACachedFavoritesLoad() {
        server.state.addSection("flipboard/topic%2Fscience", "Science")
        server.state.addFavorite("flipboard/topic%2Fscience")
        // Loads and caches the favorites before Home starts, so Home starts from the cached list.
        FavoritesManager.fetchFavorites().test().awaitOnMain()
        server.state.userComms += tooltip("search_more_topics_tooltip")
        startFromTheLauncher { enableSearchMoreTopics = true }
        until("search tip") { "search_more_topics_tooltip" in texts(shownPopup()?.contentView ?: return@until false) }
    }

    @Test
    fun aFreshInstallsFirstStartShowsTheSearchTipOnTheTitleOnScreenOnceAndNotAgain() {
        // More boards than the title strip shows at once.
        (1..7).forEach { server.state.addSection("flipboard/topic%2Ft$it", "A topic with a long title, number $it"); server.state.addFavorite("flipboard/topic%2Ft$it") }
        server.state.userComms += tooltip("search_more_topics_tooltip")
        startFromTheLauncher { enableSearchMoreTopics = true }
        until("search tip") { "search_more_topics_tooltip" in texts(shownPopup()?.contentView ?: return@until false) }
        val anchor = shownPopup()!!.anchor()!!
        // Visible width equal to full width: the anchored title is not clipped by the strip.
        assertTrue(Rect().let { anchor.getGlobalVisibleRect(it) && it.width() == anchor.width })
        shownPopup()!!.dismiss()

        // Settings are kept between these two starts; no popup within two seconds shows the tip is
        // shown once.
        startFromTheLauncher { enableSearchMoreTopics = true }
        assertFalse(idleUntil(2_000) { shownPopup() != null })
    }

    private fun HomeCarouselActivity.pager(): ViewPager = findViewById(R.id.home_carousel_viewpager)

    @Test
    fun aHomeOpenedOnItsSeventhEntryOutOfViewHighlightsAndShowsThatEntrysTitleOnceShown() {
        (1..6).forEach { server.state.addSection("flipboard/topic%2Ft$it", "A topic with a long title, number $it"); server.state.addFavorite("flipboard/topic%2Ft$it") }
        // Added after six topics, For You is the seventh entry, index 6.
        server.state.addSection("auth/flipboard/coverstories", "For You")
        server.state.addFavorite("auth/flipboard/coverstories")
        connectNetwork()
        // Opened on the profile tab, as a link to it does; Home's pager goes to For You meanwhile.
        val home = launch(HomeCarouselActivity.CarouselTarget.FourthPageTarget()).get()
        // Home's pager reaches For You even while the profile tab is shown.
        until("Home on For You") { home.pager().currentItem == 6 }
        home.tab(0).performClick()
        val strip = home.findViewById<SlidingTitleLayout>(R.id.home_carousel_title_slider)
        until("For You's title highlighted and on screen") {
            // Moves the main looper on by 50 ms on each poll so the strip's scrolling and fading
            // can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val title = strip.getTitleView(6)!!
            // Highlighted means more opaque than the first title, and fully on screen.
            title.alpha > strip.getTitleView(0)!!.alpha && Rect().let { title.getGlobalVisibleRect(it) && it.width() == title.width }
        }
    }

    @Test
    fun theCreateBoardTargetAndARestoredCreatorPageOpenOnTheCreatorAndAPlainStartOnTheFirstBoard() {
        listOf("space", "jazz").forEach { server.state.addSection("flipboard/topic%2F$it", it); server.state.addFavorite("flipboard/topic%2F$it") }
        connectNetwork()
        val creator = launch(HomeCarouselActivity.CarouselTarget.CreateBoardTarget())
        // Two boards plus the creator page make 3, and the creator is at index 2.
        until("on the board creator") { creator.get().pager().let { it.adapter!!.count == 3 && it.currentItem == 2 } }
        // Recreating the activity keeps it on the creator page through its saved state.
        creator.recreate()
        until("on the board creator after a rotation") { creator.get().pager().let { it.adapter!!.count == 3 && it.currentItem == 2 } }
        val plain = startFromTheLauncher()
        until("Home's boards") { plain.pager().adapter!!.count == 3 }
        // Without a target, Home opens on the first board.
        assertEquals(0, plain.pager().currentItem)
    }

    @Test
    fun aDismissedHistoryTipIsNotShownAgain() {
        prefs.edit().putBoolean("view_history_has_items", true).commit()
        server.state.userComms += tooltip("history_tooltip")
        val activity = startFromTheLauncher()
        // Opening the profile tab is what brings up the history tip.
        activity.tab(4).performClick()
        until("history tip") { shownPopup() != null }
        ArrayList<View>().also { shownPopup()!!.contentView.findViewsWithText(it, "Got it", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()

        activity.tab(0).performClick()
        activity.tab(4).performClick()
        // Switching away and back must bring up no popup within two seconds.
        assertFalse(idleUntil(2_000) { shownPopup() != null })
    }
}
