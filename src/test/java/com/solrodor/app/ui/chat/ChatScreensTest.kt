package com.solrodor.app.ui.chat

import android.app.KeyguardManager
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.MainScreenIncomingCallCollector
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.auth.AuthState
import com.solrodor.app.auth.FirebaseAuthViewModel
import com.solrodor.app.data.model.CallEvent
import com.solrodor.app.data.model.CallType
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.ui.theme.MirrorTheme
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.AfterClass
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import standin.google.googleIdToken

@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    /**
     * A single server for every test; buyVoiceCard reseeds the account it needs.
     */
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

    /**
     * Launches MainActivity for each test, whose layout supplies the ComposeView the tests take
     * over.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun callCardScreenShowsTheCardTypesOnOffer() {
        val activity = composeRule.activity
        StandInHost.hostStart(activity)
        // Signs in through the activity's own auth view model with a Google ID token, not through
        // the UI.
        val auth = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        auth.signInWithGoogle(googleIdToken("cora@example.org", "Cora"))
        // The screen's view model loads the cards as it is made, so it comes once signed in.
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        composeRule.activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            val signedIn = auth.authState.collectAsState().value is AuthState.Success
            // The screen's view model comes from Hilt, scoped to the activity.
            MirrorTheme { if (signedIn) CallCardScreen(viewModel = hiltViewModel()) }
        }
        val brand = activity.getString(R.string.call_card_brand)
        // The stand-in server offers a voice and a video card of 60 minutes each.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(brand).fetchSemanticsNodes().size == 2 }
        composeRule.onNodeWithText(activity.getString(R.string.call_card_available_title)).assertIsDisplayed()
        // The minutes label, formatted with "60", must appear once for each of the two cards.
        composeRule.onAllNodesWithText(activity.getString(R.string.call_card_minutes_label, "60")).assertCountEquals(2)
    }

    @Test
    fun incomingCallActivityShowsTheCallerFromTheCollectorsIntent() {
        val activity = composeRule.activity
        StandInHost.hostStart(activity)
        // Locked, as when a call comes in: Robolectric's keyguard, unlocked, calls back the null
        // dismiss callback that the activity passes.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val call = CallEvent("call1", "chat_a_b", "fb_ben", CallType.VIDEO, "room1")
        // Emitting the event makes the collector start an activity. Its intent is taken from the
        // shadow and carries the caller's name and the call type.
        runBlocking { MainScreenIncomingCallCollector(activity).emit(ChatEvent.IncomingCall(call, "Ben")) }
        val intent = shadowOf(activity).nextStartedActivity

        // setup drives the activity through create, start and resume, so its UI is composed before
        // the assertions.
        val incoming = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
        composeRule.onNodeWithText("Ben").assertIsDisplayed()
        // The label is formatted with the video type text, matching CallType.VIDEO.
        val typeLabel = activity.getString(R.string.call_incoming_label, activity.getString(R.string.chat_video))
        composeRule.onNodeWithText(typeLabel).assertIsDisplayed()
        composeRule.onNodeWithText(activity.getString(R.string.call_accept)).assertIsDisplayed()
        composeRule.onNodeWithText(activity.getString(R.string.call_decline)).assertIsDisplayed()

        // A second call reaches the screen as a new intent: the screen shows its caller.
        val next = CallEvent("call2", "chat_a_c", "fb_cleo", CallType.VOICE, "room2")
        runBlocking { MainScreenIncomingCallCollector(activity).emit(ChatEvent.IncomingCall(next, "Cleo")) }
        // newIntent delivers the second call to the existing activity, not a new instance.
        incoming.newIntent(shadowOf(activity).nextStartedActivity)
        composeRule.onNodeWithText("Cleo").assertIsDisplayed()
        // Ben's name must no longer be shown anywhere once Cleo's call has replaced it.
        composeRule.onAllNodesWithText("Ben").assertCountEquals(0)
    }

    /** Signs `<sub>@example.org` in with [balance] USDT, shows the call cards and buys the first card type (voice, 5 USDT). */
    private fun buyVoiceCard(sub: String, balance: Int): MainActivity {
        // Seeds only this account, with the given balance.
        server.seed("""{"accounts": [{"email": "$sub@example.org", "name": "$sub", "username": "$sub", "balance": $balance}]}""")
        val activity = composeRule.activity
        StandInHost.signIn(activity, sub)
        // Unlike the first test, no sign-in gate is needed, because signIn has already run.
        activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent { MirrorTheme { CallCardScreen(viewModel = hiltViewModel()) } }
        // An offer is clickable text showing the card brand; both offers must have loaded before
        // the first is picked.
        val offer = hasText(activity.getString(R.string.call_card_brand)) and hasClickAction()
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(offer).fetchSemanticsNodes().size == 2 }
        composeRule.onAllNodes(offer)[0].performClick()
        // Buying takes a confirmation step, so the test waits for the confirm text before clicking
        // it.
        waitForText(activity.getString(R.string.call_card_confirm))
        composeRule.onNodeWithText(activity.getString(R.string.call_card_confirm)).performClick()
        return activity
    }

    private fun waitForText(text: String) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun buyingACallCardDebitsTheBalanceAndListsTheCard() {
        val activity = buyVoiceCard("bea", 20)
        waitForText(activity.getString(R.string.call_card_purchased_success))
        composeRule.onNodeWithText(activity.getString(R.string.call_card_done)).performClick()
        waitForText(activity.getString(R.string.call_card_active_title))
        // A balance of 20 minus the 5 USDT card leaves 15, compared with a tolerance of 0.001.
        assertEquals(15.0, runBlocking { activity.profileRepository.api.getWalletInfo() }.body()!!.balanceUSDT, 0.001)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aCallCardOverTheBalanceShowsTheMappedError() {
        // A balance of 1 cannot cover the 5 USDT card, so the error appears and the balance stays
        // at 1.
        val activity = buyVoiceCard("cal", 1)
        waitForText(activity.getString(R.string.error_insufficient_balance))
        assertEquals(1.0, runBlocking { activity.profileRepository.api.getWalletInfo() }.body()!!.balanceUSDT, 0.001)
    }
}
