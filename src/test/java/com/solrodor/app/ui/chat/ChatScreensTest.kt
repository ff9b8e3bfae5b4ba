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
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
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

    @Test
    fun callCardScreenShowsTheCardTypesOnOffer() {
        val activity = composeRule.activity
        StandInHost.hostStart(activity)
        val auth = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        auth.signInWithGoogle(StandInHost.googleIdToken("cora", "cora@example.org", "Cora"))
        // The screen's view model loads the cards as it is made, so it comes once signed in.
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        composeRule.activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            val signedIn = auth.authState.collectAsState().value is AuthState.Success
            MirrorTheme { if (signedIn) CallCardScreen(viewModel = hiltViewModel()) }
        }
        val brand = activity.getString(R.string.call_card_brand)
        // The stand-in server offers a voice and a video card of 60 minutes each.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(brand).fetchSemanticsNodes().size == 2 }
        composeRule.onNodeWithText(activity.getString(R.string.call_card_available_title)).assertIsDisplayed()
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
        runBlocking { MainScreenIncomingCallCollector(activity).emit(ChatEvent.IncomingCall(call, "Ben")) }
        val intent = shadowOf(activity).nextStartedActivity

        Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
        composeRule.onNodeWithText("Ben").assertIsDisplayed()
        val typeLabel = activity.getString(R.string.call_incoming_label, activity.getString(R.string.chat_video))
        composeRule.onNodeWithText(typeLabel).assertIsDisplayed()
        composeRule.onNodeWithText(activity.getString(R.string.call_accept)).assertIsDisplayed()
        composeRule.onNodeWithText(activity.getString(R.string.call_decline)).assertIsDisplayed()
    }
}
