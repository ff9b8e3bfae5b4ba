/*
 * Runs the profile-side Compose screens inside MainActivity under Robolectric. All tests share one
 * StandInServer, started once before the class and stopped once after it. Each test seeds
 * accounts, friendships, requests and posts as JSON, signs an account in through StandInHost, and
 * then does one of two things. It either replaces the activity's ComposeView content with a chosen
 * screen, or shows the app's own navigation and taps through it. Helpers wait up to fixed timeouts
 * for text, scroll lists to it and tap it. Several tests also read back through the activity's
 * profile repository API to check what the server kept. Because the server is shared, each test
 * seeds account names that no other test in the class uses.
 */
package com.solrodor.app.ui.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.ui.friends.FriendsListScreen
import com.solrodor.app.ui.moments.MomentsGridScreen
import com.solrodor.app.ui.search.SearchScreen
import com.solrodor.app.ui.theme.MirrorTheme
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

/** Each profile-side screen opens in the app's activity with its real view model and shows its own labels. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    /**
     * JvmStatic makes these functions static, which JUnit's class-level hooks require.
     */
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // One server serves every test in the class; its state persists between tests.
            server = StandInHost.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)

        /**
         * The signed-in account has a bio, a birthday, one friend, one incoming request and one
         * recent post. The later checks on the profile, requests, friends and search screens each
         * look for one of these.
         */
        private const val SEED = """{
            "accounts": [
                {"email": "ana@example.org", "name": "Ana", "username": "ana_m", "bio": "Sea and stone", "birthday": "1995-04-02"},
                {"email": "bob@example.org", "name": "Bob", "username": "bob_k"},
                {"email": "cy@example.org", "name": "Cy", "username": "cy_z"}],
            "friendships": [{"a": "ana@example.org", "b": "bob@example.org", "daysAgo": 5}],
            "requests": [{"from": "cy@example.org", "to": "ana@example.org"}],
            "posts": [{"author": "ana@example.org", "text": "First light over the harbour", "hoursAgo": 2}]}"""
    }

    /**
     * Launches MainActivity before each test and gives node finders over its Compose content.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves a string resource, so the assertions follow the app's own wording instead of
     * hard-coded text.
     */
    private fun label(id: Int) = composeRule.activity.getString(id)

    /**
     * For each text, waits up to 10 s until at least one node carries exactly that text, then
     * asserts that the first such node is displayed. A timeout throws and fails the test.
     */
    private fun shows(vararg texts: String) = texts.forEach { text ->
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    /** Scrolls the screen's list until [texts] come into view (the list loads them from the server). */
    private fun scrollTo(vararg texts: String) = texts.forEach { text ->
        val list = composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // performScrollToNode throws while the item is not yet in the list, so runCatching turns
        // each failure into another try until the server's data arrives.
        composeRule.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    @Test
    fun eachScreenShowsItsLabelsAndData() {
        val activity = composeRule.activity
        server.seed(SEED)
        // The sub "ana" is the local part of the first SEED account's email.
        StandInHost.signIn(activity, "ana")

        // The content reads this snapshot state, so each assignment below recomposes the
        // ComposeView into another screen.
        var screen by mutableStateOf("profile")
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        composeRule.activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            MirrorTheme {
                // Every branch passes no-op callbacks, so nothing navigates away and only the
                // chosen screen's own content is checked.
                when (screen) {
                    "profile" -> ProfileScreen(
                        viewModel = hiltViewModel(), onNavigate = {}, onEditProfile = {}, onSettings = {}, onNotifications = {},
                        onGiftsClick = {}, onFriendsClick = {}, onRequestsClick = {}, onUserClick = {}, onMomentClick = { _, _ -> })
                    "edit" -> EditProfileScreen(hiltViewModel(), "ana_m", "Sea and stone", "", "1995-04-02", null, onBack = {})
                    "setup" -> SetupProfileScreen(hiltViewModel(), onComplete = {})
                    "gifts" -> GiftListScreen(hiltViewModel(), onBack = {}, onClaimSuccess = {})
                    "claim" -> GiftClaimScreen(hiltViewModel(), onBack = {})
                    "requests" -> MessageRequestsScreen(hiltViewModel(), onBack = {}, onConfirm = {}, onReject = {}, onOpenProfile = {})
                    "notifications" -> NotificationsScreen(hiltViewModel(), onNavigate = {}, onBack = {}, onNotificationClick = {}, onUserClick = {})
                    "friends" -> FriendsListScreen(hiltViewModel(), onBack = {}, onUserClick = {}, onMomentClick = { _, _ -> }, onChatNavigate = { _, _ -> })
                    "search" -> SearchScreen(hiltViewModel(), onNavigate = {}, onUserClick = {}, onMomentClick = { _, _ -> })
                    "moments" -> MomentsGridScreen(hiltViewModel(), onMomentClick = { _, _ -> }, onBack = {})
                }
            }
        }
        shows(label(R.string.profile_title), "ana_m", "Sea and stone")
        // These items lie below the first screenful of the profile list, so they are scrolled to
        // rather than only waited for.
        scrollTo(label(R.string.profile_stat_friends), label(R.string.gift_history_received), label(R.string.profile_my_posts), "First light over the harbour")

        screen = "edit"
        shows(label(R.string.edit_profile_title), label(R.string.edit_profile_username_label), "ana_m")
        screen = "setup"
        shows(label(R.string.setup_profile_title), label(R.string.setup_profile_subtitle))
        screen = "gifts"
        shows(label(R.string.gift_list_title), label(R.string.gift_list_empty))
        screen = "claim"
        // This screen's heading is matched as a literal string, not as a resource.
        shows("Gift Claimed")
        screen = "requests"
        shows(label(R.string.message_requests_title), "cy_z", label(R.string.message_requests_confirm))
        screen = "notifications"
        shows(label(R.string.nav_notifications), label(R.string.notification_message_request))
        screen = "friends"
        shows(label(R.string.friends_title), "bob_k")
        screen = "search"
        shows(label(R.string.nav_search), label(R.string.search_placeholder))
        // The search field is the only node that accepts text. Typing "cy" should list the third
        // SEED account.
        composeRule.onNode(hasSetTextAction()).performTextInput("cy")
        shows("cy_z")
        screen = "moments"
        shows("Moments")
    }

    /**
     * Waits for the text first, so the click never hits a node that is still loading.
     */
    private fun tap(text: String) {
        shows(text)
        composeRule.onAllNodesWithText(text).onFirst().performClick()
    }

    /**
     * Goes through the activity's back dispatcher, as the system back button does.
     */
    private fun back() = composeRule.activity.onBackPressedDispatcher.onBackPressed()

    /** Signs `<sub>@example.org` in, shows the app's navigation host and opens its Profile tab. */
    private fun app(sub: String): MainActivity = composeRule.activity.also {
        // Unlike the first test, this leaves MainActivity's own navigation in place.
        StandInHost.signIn(it, sub)
        StandInHost.showApp(it)
        tap(label(R.string.nav_profile))
        // The edit button's label marks a loaded Profile tab, so every caller starts from there.
        shows(label(R.string.profile_edit))
    }

    /** Profile's requests button, between "Edit profile" and settings, shows only an icon. */
    private fun openRequests() = composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasText(label(R.string.profile_edit))) and
        hasAnySibling(hasContentDescription(label(R.string.profile_settings)))).onLast().performClick()

    /** Types into the screen's first field, again if the screen's own profile load has replaced it, until [done]. */
    private fun typeUntil(text: String, done: () -> Boolean) = composeRule.waitUntil(15_000) {
        // Looks the field up again in each round, because a recomposition can replace the node.
        val field = composeRule.onAllNodes(hasSetTextAction())[0]
        // The text is replaced only when it differs. Once the field holds it, later rounds just
        // poll [done] without typing again.
        if (field.fetchSemanticsNode().config[SemanticsProperties.EditableText].text != text) field.performTextReplacement(text)
        done()
    }

    /**
     * [me] gets the username "<me>_me", and [other] gets "<other>_other" with a balance of 50.
     * [extra] is spliced in after the accounts array, so it must begin with a comma. For example,
     * seedPair("dee", "gus", ...) yields the usernames dee_me and gus_other.
     */
    private fun seedPair(me: String, other: String, extra: String = "") = server.seed("""{"accounts": [
        {"email": "$me@example.org", "name": "$me", "username": "${me}_me"},
        {"email": "$other@example.org", "name": "$other", "username": "${other}_other", "balance": 50}]$extra}""")

    @Test
    fun confirmingARequestMakesTheSenderAFriend() {
        // The other account has sent the signed-in account a request.
        seedPair("dee", "gus", """, "requests": [{"from": "gus@example.org", "to": "dee@example.org"}]""")
        app("dee")
        openRequests()
        shows("gus_other")
        tap(label(R.string.message_requests_confirm))
        shows(label(R.string.message_requests_confirmed_status))
        // The row stays 1.2 s as confirmed; Robolectric's clock moves only when told.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        // Once the clock has moved past the delay, the confirmed row leaves the list and the empty
        // text appears.
        shows(label(R.string.message_requests_empty))
        back()
        // Back on Profile, the friends stat sits below the first screenful.
        scrollTo(label(R.string.profile_stat_friends))
        tap(label(R.string.profile_stat_friends))
        shows(label(R.string.friends_title), "gus_other")
    }

    @Test
    fun rejectingARequestTakesItOffTheList() {
        seedPair("eli", "hal", """, "requests": [{"from": "hal@example.org", "to": "eli@example.org"}]""")
        val activity = app("eli")
        openRequests()
        shows("hal_other")
        tap(label(R.string.message_requests_reject))
        shows(label(R.string.message_requests_rejected_status))
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        shows(label(R.string.message_requests_empty))
        // Checks on the server: the API call suspends, so runBlocking waits for it, and the
        // incoming list must be empty.
        assertTrue(runBlocking { activity.profileRepository.api.listIncomingRequests() }.body()!!.requests.isEmpty())
    }

    @Test
    fun setupProfileTellsThatAUsernameIsTaken() {
        // One seeded account already holds the username that the new account tries below.
        server.seed("""{"accounts": [{"email": "fay@example.org", "name": "fay", "username": "fay_other"}]}""")
        // A new account, as setup is for: no username of its own is checked meanwhile.
        StandInHost.signIn(composeRule.activity, "ivy")
        // Replaces the navigation host's content with the setup screen alone.
        composeRule.activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            MirrorTheme { SetupProfileScreen(hiltViewModel(), onComplete = {}) }
        }
        val taken = label(R.string.edit_profile_username_taken_error)
        // Retypes until the taken-username error appears or 15 s pass.
        typeUntil("fay_other") { composeRule.onAllNodesWithText(taken).fetchSemanticsNodes().isNotEmpty() }
        shows(taken)
    }

    @Test
    fun editProfileSavesANewUsernameThatProfileThenShowsAndANewBio() {
        seedPair("kai", "lee")
        val activity = app("kai")
        tap(label(R.string.profile_edit))
        shows(label(R.string.edit_profile_title))
        val save = composeRule.onNodeWithText(label(R.string.edit_profile_save))
        // Save stays disabled until the new username is accepted; assertIsEnabled throws until
        // then, so runCatching makes it a poll.
        typeUntil("kai_new") { runCatching { save.assertIsEnabled() }.isSuccess }
        // The bio field is found as the editable node whose text includes its label.
        composeRule.onNode(hasSetTextAction() and hasText(label(R.string.edit_profile_bio_label))).performTextReplacement("Tide and sand")
        save.performClick()
        shows(label(R.string.profile_title), "kai_new")
        val profile = runBlocking { activity.profileRepository.api.getProfile() }.body()!!
        // Comparing pairs checks the username and the bio, as stored by the server, in one
        // assertion.
        assertEquals("kai_new" to "Tide and sand", profile.username to profile.bio)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: the claim popup's button fits (the default is 320x470 dp)
    fun claimingAReceivedGiftShowsTheClaim() {
        seedPair("kim", "lou")
        // The other account sends the signed-in account a gift before the app opens, so the gift
        // list already holds it.
        StandInHost.post(server, "gift/send", "lou", """{"toUid": "fb_kim", "type": "tea"}""")
        val activity = app("kim")
        scrollTo(label(R.string.profile_stat_gifts))
        tap(label(R.string.profile_stat_gifts))
        // The claim button has no text, so it is found by its content description once the list
        // has loaded.
        composeRule.waitUntil(15_000) {
            composeRule.onAllNodes(hasContentDescription(label(R.string.gift_list_claim_cd))).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNode(hasContentDescription(label(R.string.gift_list_claim_cd))).performClick()
        val claim = label(R.string.gift_list_claim)
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(claim).fetchSemanticsNodes().isNotEmpty() }
        // The popup's own claim button carries this text.
        composeRule.onNodeWithText(claim).performClick()
        shows("Gift Claimed")
        // Matches any text that starts or contains "You claimed", since the full line names the
        // gift.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText("You claimed", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The wallet is read back from the server after the claim.
        assertTrue(runBlocking { activity.profileRepository.api.getWalletInfo() }.body()!!.balanceUSDT > 0)
    }

    @Test
    fun markingAllNotificationsReadClearsTheProfileBadge() {
        seedPair("ned", "max")
        // A single received gift is expected to leave one unread notification.
        StandInHost.post(server, "gift/send", "max", """{"toUid": "fb_ned", "type": "tea"}""")
        val activity = app("ned")
        // The badge is the notifications button whose text is the unread count, "1".
        val badge = hasContentDescription(label(R.string.profile_notifications)) and hasText("1")
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(badge).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(badge).performClick()
        shows(label(R.string.nav_notifications), "max_other")
        composeRule.onNode(hasContentDescription(label(R.string.notification_mark_all_read))).performClick()
        // Kept by the server before leaving (leaving the screen ends its view model's calls); the main looper runs the call.
        composeRule.waitUntil(15_000) {
            ShadowLooper.idleMainLooper()
            runBlocking { activity.profileRepository.api.getUnreadCount() }.body()!!.count == 0
        }
        // Back on Profile, the badge must go away once the count is read from the server again.
        back()
        shows(label(R.string.profile_edit))
        // Waits until no node matches the badge with text "1".
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(badge).fetchSemanticsNodes().isEmpty() }
    }
}
