/*
 * Drives another user's profile, opened from MainActivity's Search tab, against one StandInServer
 * shared by the class. A phone-sized screen qualifier applies to every test. Each test seeds the
 * signed-in account plus one or more others, and those others act through StandInHost calls to the
 * server. The test then taps through the profile's buttons and popups. Results are checked on
 * screen, with substring matching and 15 s waits, and on the server. Server checks go through the
 * activity's profile API for the signed-in account, and through GET calls made as the other
 * account. openProfile signs in, shows the app and calls search. search types a name, taps the
 * matching "_other" username and waits for the send-gift button, which marks the profile as
 * loaded.
 */
package com.solrodor.app.ui.profile

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** Another user's profile, reached through the Search tab; the other user acts through the stand-in server's API. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PublicProfileScreenTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Getters rather than stored values, so each use reads the rule's current activity.
     */
    private val activity get() = composeRule.activity
    private val api get() = activity.profileRepository.api

    private fun label(id: Int) = activity.getString(id)

    /**
     * Matches substrings, so shorter checks such as "Friends since" find longer lines.
     */
    private fun shows(vararg texts: String) = texts.forEach { text ->
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodesWithText(text, substring = true).onFirst().assertIsDisplayed()
    }

    /** Taps [text] once it is enabled (the profile's buttons wait for its load). */
    private fun tap(text: String) {
        shows(text)
        // A shown button may still be disabled while the profile loads, so the click waits for an
        // enabled node with exactly this text.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodes(hasText(text) and isEnabled()).onFirst().performClick()
    }

    private fun tapDescribed(description: String) {
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        // The wait needs only the description, but the click also requires a click action, which
        // skips non-clickable nodes with the same description.
        composeRule.onAllNodes(hasContentDescription(description) and hasClickAction()).onFirst().performClick()
    }

    private fun scrollTo(text: String) {
        // Scrolls only; callers that need the item visible call shows afterward.
        val list = composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        composeRule.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
    }

    private fun back() = activity.onBackPressedDispatcher.onBackPressed()

    /** `<me>` (with [balance] USDT) and `<other>`, with [extra] seed keys. */
    private fun seed(me: String, other: String, balance: Double = 5.0, extra: String = "") = server.seed("""{"accounts": [
        {"email": "$me@example.org", "name": "$me", "username": "${me}_me", "balance": $balance},
        {"email": "$other@example.org", "name": "$other", "username": "${other}_other", "bio": "Bio of $other", "balance": 5}]$extra}""")

    /** Signs `<me>` in, then opens `<other>`'s profile from the Search tab. */
    private fun openProfile(me: String, other: String) {
        StandInHost.signIn(activity, me)
        StandInHost.showApp(activity)
        // Waits for the bottom navigation before clicking its Search item.
        shows(label(R.string.nav_search))
        composeRule.onAllNodesWithText(label(R.string.nav_search)).onFirst().performClick()
        search(other)
    }

    /** From the Search tab: types [other]'s name and opens their profile. */
    private fun search(other: String) {
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Expects a single text field on the Search tab, so onNode does not fail on several
        // matches.
        composeRule.onNode(hasSetTextAction()).performTextReplacement(other)
        // The other account's username is its name plus "_other", as seed makes it.
        tap("${other}_other")
        // The send-gift button appears only once the profile has loaded.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription(label(R.string.public_profile_send_gift))).fetchSemanticsNodes().isNotEmpty() }
    }

    /** A GET of `<sub>`'s app to the stand-in server; returns the reply's body. */
    private fun get(path: String, sub: String): String = StandInHost.call(server, "GET", path, sub)

    /**
     * Reads the signed-in account's wallet from the server, blocking until the reply arrives.
     */
    private fun balance() = runBlocking { api.getWalletInfo() }.body()!!.balanceUSDT

    @Test
    fun showsTheOtherUsersProfile() {
        // The two accounts have been friends for 5 days, which the "Friends since" line reflects.
        seed("ava", "ben", extra = """, "friendships": [{"a": "ava@example.org", "b": "ben@example.org", "daysAgo": 5}]""")
        // A third account is a friend of both, which yields "1 mutual friends".
        server.seed("""{"accounts": [{"email": "cal@example.org", "name": "cal", "username": "cal_x", "balance": 5}],
            "friendships": [{"a": "cal@example.org", "b": "ben@example.org"}, {"a": "cal@example.org", "b": "ava@example.org"}]}""")
        // Takes the new post's id from the reply text between `"id":"` and the next quote. A reply
        // `{"id":"p7",...}` would give p7.
        val post = StandInHost.post(server, "post", "ben", """{"text": "Harbour walk"}""").substringAfter("\"id\":\"").substringBefore('"')
        // This gift is what makes the Tea icon appear on the profile below.
        StandInHost.post(server, "gift/send", "cal", """{"toUid": "fb_ben", "type": "tea"}""")
        // Ten reactions earn a post's author the bronze medal.
        repeat(10) { StandInHost.post(server, "post/$post/gift", "cal", """{"postId": "$post", "reactionType": "heart"}""") }
        openProfile("ava", "ben")
        shows("Bio of ben", label(R.string.chat_active_now), "Friends since", "1 mutual friends", label(R.string.public_profile_message))
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription("Tea")).fetchSemanticsNodes().isNotEmpty() }
        scrollTo("Harbour walk")
        shows("Harbour walk")
        scrollTo("Bio of ben")
        // The medal is the header's one control with neither text nor description.
        composeRule.onAllNodes(hasClickAction() and SemanticsMatcher("no label") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }).onFirst().performClick()
        shows(label(R.string.medal_bronze_title))
    }

    @Test
    fun aPaidMessageRequestReachesTheOtherUserAndTooLittleBalanceIsRefused() {
        // A balance of 1.5 is shown as "1.50" in the popup.
        seed("dan", "eve", balance = 1.5)
        // A second profile to request later, once the balance has dropped.
        server.seed("""{"accounts": [{"email": "fay@example.org", "name": "fay", "username": "fay_other"}]}""")
        openProfile("dan", "eve")
        // The popup weighs the price against the balance; "Not now" sends nothing.
        tap(label(R.string.public_profile_unlock_chat))
        shows(activity.getString(R.string.unlock_chat_balance_label, "1.50"))
        tap(label(R.string.unlock_chat_not_now))
        composeRule.waitForIdle()
        // Checked as the other account: its request list must not yet contain the sender's
        // username.
        assertFalse(get("requests/list", "eve").contains("dan_me"))
        tap(label(R.string.public_profile_unlock_chat))
        tap(label(R.string.unlock_chat_confirm_button))
        shows(label(R.string.public_profile_waiting_confirm), label(R.string.public_profile_cancel_request))
        // The balance falls from 1.5 to 0.5, so this request cost 1.0.
        assertEquals(0.5, balance(), 0.001)
        assertTrue(get("requests/list", "eve").contains("dan_me"))
        back()
        search("fay")
        tap(label(R.string.public_profile_unlock_chat))
        // The remaining 0.50 is below the 1.0 the first request cost, so confirming is refused
        // with the insufficient-balance text.
        shows(activity.getString(R.string.unlock_chat_balance_label, "0.50"))
        tap(label(R.string.unlock_chat_confirm_button))
        shows(label(R.string.unlock_chat_insufficient_balance))
        assertFalse(get("requests/list", "fay").contains("dan_me"))
    }

    @Test
    fun cancellingYourRequestRefundsIt() {
        seed("gil", "hana")
        // The request is sent through the server before the app opens, so the profile starts in
        // the waiting state.
        StandInHost.post(server, "requests/send", "gil", """{"toUid": "fb_hana"}""")
        openProfile("gil", "hana")
        tap(label(R.string.public_profile_cancel_request))
        shows(label(R.string.public_profile_unlock_chat))
        // Cancelling should return the balance to the seeded 5.0.
        composeRule.waitUntil(15_000) { balance() == 5.0 }
        assertFalse(get("requests/list", "hana").contains("gil_me"))
    }

    @Test
    fun theirRequestIsConfirmedOrRejectedFromTheirProfile() {
        // The other account has already asked the signed-in account, so the profile offers accept
        // and reject.
        seed("ian", "jo", extra = """, "requests": [{"from": "jo@example.org", "to": "ian@example.org"}]""")
        // A second requester, used for the reject path.
        server.seed("""{"accounts": [{"email": "kat@example.org", "name": "kat", "username": "kat_other"}],
            "requests": [{"from": "kat@example.org", "to": "ian@example.org"}]}""")
        openProfile("ian", "jo")
        tap(label(R.string.public_profile_accept_request))
        shows(label(R.string.public_profile_message))
        // The server now counts both accounts as friends.
        assertTrue(runBlocking { api.checkFriendStatus("fb_jo") }.body()!!.friend)
        back()
        search("kat")
        tap(label(R.string.public_profile_reject))
        shows(label(R.string.public_profile_unlock_chat))
        // After rejecting, the server reports no request in either direction.
        composeRule.waitUntil(15_000) { runBlocking { api.getRequestStatus("fb_kat") }.body()!!.status == "none" }
    }

    @Test
    fun unfriendingAsksFirstAndIsRefusedInTheFirstDays() {
        // A friendship of 5 days, which may be ended.
        seed("lia", "max", extra = """, "friendships": [{"a": "lia@example.org", "b": "max@example.org", "daysAgo": 5}]""")
        // A friendship of 1 day, which the unfriend check refuses.
        server.seed("""{"accounts": [{"email": "ned@example.org", "name": "ned", "username": "ned_other"}],
            "friendships": [{"a": "lia@example.org", "b": "ned@example.org", "daysAgo": 1}]}""")
        openProfile("lia", "max")
        // Whether the friendship may end is asked beside friends-since.
        shows("Friends since")
        // A short real-time pause, then an idle of the main looper, lets queued work run before
        // the unfriend control is looked up.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        tapDescribed(label(R.string.public_profile_unfriend_title))
        tap(label(R.string.public_profile_goodbye_button))
        shows(label(R.string.public_profile_unlock_chat))
        // The friendship must now be gone on the server.
        assertFalse(runBlocking { api.checkFriendStatus("fb_max") }.body()!!.friend)
        back()
        search("ned")
        shows("Friends since")
        tapDescribed(label(R.string.public_profile_unfriend_title))
        shows(label(R.string.public_profile_unfriend_restricted_title), label(R.string.public_profile_unfriend_restricted_text))
        tap(label(R.string.public_profile_got_it))
        // The refused friendship remains on the server.
        assertTrue(runBlocking { api.checkFriendStatus("fb_ned") }.body()!!.friend)
    }

    @Test
    fun reactingToTheirPostPaysItsAuthor() {
        // One post by the other account, which the heart reaction targets.
        seed("oli", "pam", extra = """, "posts": [{"author": "pam@example.org", "text": "Pam's first post"}]""")
        openProfile("oli", "pam")
        scrollTo("Pam's first post")
        val heart = hasContentDescription("heart") and hasClickAction()
        // The heart that has been given shows a count of "1".
        val given = heart and hasText("1")
        // A tap before the wallet's first load is refused as too little balance (a toast), and is made again.
        repeat(20) {
            // Stops tapping once the count shows. At most 20 taps are made, and return@repeat
            // skips only the remaining body of each round.
            if (composeRule.onAllNodes(given).fetchSemanticsNodes().isNotEmpty()) return@repeat
            // The toast count before the tap tells a refusal (one new toast) from success (the
            // count appears).
            val toasts = ShadowToast.shownToastCount()
            composeRule.onNode(heart).performClick()
            composeRule.waitUntil(15_000) { ShadowToast.shownToastCount() > toasts || composeRule.onAllNodes(given).fetchSemanticsNodes().isNotEmpty() }
        }
        // 5.0 falling to 4.9 means one heart reaction cost 0.1.
        composeRule.waitUntil(15_000) { balance() == 4.9 }
        // Exactly one heart was counted on the server, however many taps were refused before it.
        assertEquals(1, runBlocking { api.getPublicProfile("fb_pam") }.body()!!.posts!!.single().reactionCounts.heart)
    }

    @Test
    fun aCatalogGiftReachesTheReceiver() {
        // A balance of 20.0 is shown as "Balance: 20.00 USDT" in the popup.
        seed("quin", "rae", balance = 20.0)
        openProfile("quin", "rae")
        tapDescribed(label(R.string.public_profile_send_gift))
        // Coffee's price, 1.5, is shown whole.
        shows("Balance: 20.00 USDT", label(R.string.gift_category_drinks), "1.5 USDT")
        tap("Tea")
        // The popup shows its confirm label in upper case, so the match uses the uppercased
        // string.
        tap(label(R.string.gift_popup_confirm_button).uppercase())
        // Polls the receiver's gift list, read as that account, until a Tea gift is listed.
        composeRule.waitUntil(15_000) { get("gift/received", "rae").contains("\"giftName\":\"Tea\"") }
        // 20.0 falling to 19.0 means the Tea gift cost 1.0.
        assertEquals(19.0, balance(), 0.001)
    }

    @Test
    fun aPushThatNamesAUserOpensTheirProfile() {
        seed("uma", "vic", extra = """, "requests": [{"from": "uma@example.org", "to": "vic@example.org"}]""")
        // The other account accepts the request before the signed-in account's app opens.
        StandInHost.post(server, "requests/confirm", "vic", """{"fromUid": "fb_uma"}""")
        StandInHost.signIn(activity, "uma")
        // The push's extras on the activity's own intent (a new intent would lose the test's hold on the activity).
        activity.intent.putExtra("type", "message_request_accepted").putExtra("fromUid", "fb_vic")
        // The app reads the push extras from the intent and should open the named user's profile.
        StandInHost.showApp(activity)
        shows("Bio of vic", label(R.string.public_profile_message))
    }

    @Test
    fun messagingAFriendOpensTheirChat() {
        seed("sid", "tia", extra = """, "friendships": [{"a": "sid@example.org", "b": "tia@example.org", "daysAgo": 5}]""")
        openProfile("sid", "tia")
        tap(label(R.string.public_profile_message))
        // The chat is made and kept, and its screen opens.
        composeRule.waitUntil(15_000) {
            // The chat's id joins both uids, and the first emission of the chat list flow must
            // contain it.
            runBlocking { activity.chatRepository.getChatListFlow().first() }.any { it.chatId == "chat_fb_sid_fb_tia" }
        }
        // The chat screen counts as open once its send button appears.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription(label(R.string.chat_send))).fetchSemanticsNodes().isNotEmpty() }
    }
}
