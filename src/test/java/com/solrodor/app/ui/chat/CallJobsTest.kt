package com.solrodor.app.ui.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.data.model.CallType
import com.solrodor.app.service.CallService
import com.solrodor.app.ui.theme.MirrorTheme
import io.livekit.android.renderer.SurfaceViewRenderer
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * Calls, from the activities and the service as the system starts them, against the stand-in server. The other
 * party is a second account acting through the server's API, its pushes and its own socket in the call's room.
 */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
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

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun label(id: Int, vararg args: Any) = app.getString(id, *args)

    /** [me] (signed in here) and [other] are friends with a phone each and 20 USDT; [caller] buys a [type] card. Returns their chat. */
    private fun friends(me: String, other: String, caller: String, type: String): String {
        server.seed("""{"accounts": [{"email": "$me@example.org", "name": "$me", "username": "$me", "balance": 20, "devices": ["$me-phone"]},
            {"email": "$other@example.org", "name": "$other", "username": "$other", "balance": 20, "devices": ["$other-phone"]}],
            "friendships": [{"a": "$me@example.org", "b": "$other@example.org"}]}""")
        StandInHost.signIn(composeRule.activity, me)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // Locked, as when a call comes in: Robolectric's keyguard, unlocked, calls back the activities' null callback.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        post(caller, "call-cards/purchase", """{"cardTypeId": "$type"}""")
        return "chat_fb_" + listOf(me, other).sorted().joinToString("_fb_")
    }

    private fun post(sub: String, path: String, json: String) = JSONObject(StandInHost.post(server, path, sub, json))

    /** Polls [what] until it gives a value, while the app's looper and its screens run. */
    private fun <T : Any> until(what: () -> T?): T {
        var value: T? = null
        composeRule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            what().also { value = it } != null
        }
        return value!!
    }

    private fun waitFor(condition: () -> Boolean) = until { condition().takeIf { it } }

    private fun shows(text: String, substring: Boolean = true) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** The activity of [type] that the app started, started as the system does. */
    private fun <A : Activity> launchStarted(type: Class<A>): A {
        val intent = until { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name } }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The incoming call's notification, once posted. */
    private fun ringing(callId: String): Notification = until { notifications.getNotification(callId.hashCode()) }

    private fun Notification.action(title: Int) = actions.first { it.title == label(title) }.actionIntent

    /** The other party's own socket in the call's room; [frames] is what the room tells it. */
    private class RoomPeer(url: String, token: String) {
        val frames = LinkedBlockingQueue<JSONObject>()
        val socket: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url("$url?access_token=$token").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                frames += JSONObject(text)
            }
        })
    }

    /** The next frame that [match]es; the frames before it are passed over. */
    private fun RoomPeer.next(match: (JSONObject) -> Boolean) = until { generateSequence { frames.poll() }.firstOrNull(match) }

    /** A video call to [other] that the chat's view model, with the chat route's arguments, starts; its CallActivity, started from the launch event. */
    private fun videoCall(chatId: String, other: String): CallActivity {
        val activity = composeRule.activity
        val args = MutableCreationExtras(activity.defaultViewModelCreationExtras)
            .apply { set(DEFAULT_ARGS_KEY, bundleOf("chatId" to chatId, "otherUid" to "fb_$other")) }
        val chat = ViewModelProvider.create(activity.viewModelStore, activity.defaultViewModelProviderFactory, args)[ChatViewModel::class.java]
        chat.startCall(CallType.VIDEO)
        val launch = until { chat.callLaunchEvents.value }
        val intent = Intent(app, CallActivity::class.java).putExtra("callId", launch.callId).putExtra("chatId", chatId)
            .putExtra("roomName", launch.roomName).putExtra("token", launch.token).putExtra("url", launch.url)
            .putExtra("callType", launch.callType.toApiValue()).putExtra("otherUid", "fb_$other").putExtra("otherUsername", other)
        return Robolectric.buildActivity(CallActivity::class.java, intent).setup().get()
    }

    /** [other] answers [call] and joins its room with the camera on; the call_answer push connects [caller]'s side. */
    private fun answeredWithCamera(call: CallActivity, other: String, caller: String): RoomPeer {
        val answer = post(other, "call/answer", """{"callId": "${call.intent.getStringExtra("callId")}", "callerId": "fb_$caller"}""")
        val peer = RoomPeer(answer.getString("url"), answer.getString("token"))
        peer.next { it.optString("type") == "join" }
        peer.socket.send("""{"type": "track", "source": "camera", "muted": false}""")
        StandInHost.deliverPushes(server, "fb_$caller")
        shows(label(R.string.call_status_in_call))
        return peer
    }

    @Test
    fun aCallFromTheChatRingsTheOtherPartyAndWithoutACardTheChatLeadsToTheCards() {
        friends("gus", "hal", caller = "gus", type = "voice")
        StandInHost.showApp(composeRule.activity)
        for (text in listOf(label(R.string.nav_chat), "hal")) {
            shows(text, substring = false)
            composeRule.onAllNodesWithText(text).onFirst().performClick()
        }
        // No video card: the out-of-minutes dialog leads to the cards.
        composeRule.onNode(hasContentDescription(label(R.string.chat_video))).performClick()
        shows(label(R.string.chat_out_of_minutes_text))
        composeRule.onNodeWithText(label(R.string.chat_get_mirror_card)).performClick()
        shows(label(R.string.call_card_available_title))
        composeRule.activity.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }

        // With the voice card, CallActivity opens and rings (Connecting…: hal was not active lately); hal's phone gets
        // the call, then its end.
        val voice = hasContentDescription(label(R.string.chat_voice))
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(voice).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(voice).performClick()
        val call = launchStarted(CallActivity::class.java)
        val callId = call.intent.getStringExtra("callId")
        shows(label(R.string.call_status_connecting))
        until { server.takePushes("fb_hal").firstOrNull { it["type"] == "call_start" && it["callId"] == callId } }
        val calling = isRoot() and hasAnyDescendant(hasText(label(R.string.call_status_connecting)))
        composeRule.onAllNodes(hasClickAction() and hasAnyAncestor(calling)).onLast().performClick()
        until { server.takePushes("fb_hal").firstOrNull { it["type"] == "call_end" && it["callId"] == callId } }
        waitFor { call.isFinishing }
    }

    @Test
    fun anIncomingCallIsAnsweredOnItsScreenAndDeclinedFromItsNotification() {
        val chatId = friends("ann", "bo", caller = "bo", type = "voice")
        val start = """{"chatId": "$chatId", "receiverId": "fb_ann", "callType": "voice"}"""
        val first = post("bo", "call/start", start).getString("callId")
        StandInHost.deliverPushes(server, "fb_ann")
        launchStarted(IncomingCallActivity::class.java)
        shows("bo", substring = false)
        composeRule.onNode(hasClickAction() and hasContentDescription(label(R.string.call_accept))).performClick()
        val call = launchStarted(CallActivity::class.java)
        shows(label(R.string.call_status_in_call))
        // The caller hangs up: its call_end push closes the call.
        post("bo", "call/end", """{"callId": "$first"}""")
        StandInHost.deliverPushes(server, "fb_ann")
        waitFor { call.isFinishing }

        val second = post("bo", "call/start", start).getString("callId")
        StandInHost.deliverPushes(server, "fb_ann")
        ringing(second).action(R.string.call_decline).send()
        // The caller's phone is told that the call was declined, and its chat shows it so; the notification goes.
        until { server.takePushes("fb_bo").firstOrNull { it["type"] == "call_cancel" && it["callId"] == second } }
        val history = JSONObject(StandInHost.call(server, "GET", "chat/messages?chatId=$chatId", "bo")).getJSONArray("messages")
        assertEquals("declined", history.getJSONObject(history.length() - 1).getString("callOutcome"))
        waitFor { notifications.getNotification(second.hashCode()) == null }
    }

    @Test
    fun anOutgoingVideoCallConnectsOnceAnsweredItsControlsReachTheOtherPartyAndHangingUpBillsTheCard() {
        val chatId = friends("cy", "di", caller = "cy", type = "video")
        val activity = composeRule.activity
        val call = videoCall(chatId, "di")

        val di = answeredWithCamera(call, "di", caller = "cy")
        di.next { it.optString("type") == "participant_joined" }
        until { ViewModelProvider(call)[CallViewModel::class.java].uiState.value.remoteVideoTrack }

        // Mute, camera off and on, flip: the other party's socket sees each.
        val inCall = isRoot() and hasAnyDescendant(hasText(label(R.string.call_status_in_call), substring = true))
        val controls = composeRule.onAllNodes(hasClickAction() and hasAnyAncestor(inCall))
        di.next { it.optString("source") == "microphone" && !it.getBoolean("muted") }
        controls[0].performClick()
        di.next { it.optString("source") == "microphone" && it.getBoolean("muted") }
        controls[1].performClick()
        shows(label(R.string.call_status_camera_off))
        di.next { it.optString("source") == "camera" && it.getBoolean("muted") }
        controls[1].performClick()
        di.next { it.optString("source") == "camera" && !it.getBoolean("muted") }
        controls[2].performClick()
        di.next { it.optString("facing") == "back" }

        // 59.5 minutes on (the server's clock), the server warns that the card has under a minute left.
        server.seed("""{"advanceClockMs": 3570000}""")
        val warning = until { StandInHost.deliverPushes(server, "fb_cy").firstOrNull { it["type"] == "call_low_credit_warning" } }
        shows(label(R.string.call_low_credit_warning, warning.getValue("secondsLeft").toInt()))

        // Hang up: the other party leaves the room's view of this side and gets call_end; the answered time is billed.
        controls[3].performClick()
        di.next { it.optString("type") == "participant_left" }
        until { server.takePushes("fb_di").firstOrNull { it["type"] == "call_end" } }
        waitFor { call.isFinishing }
        activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent { MirrorTheme { CallCardScreen(viewModel = hiltViewModel()) } }
        val underAMinute = SemanticsMatcher("a card with under a minute") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.startsWith("0:") }
        }
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(underAMinute).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aVideoCallFromTheChatShowsTheOtherPartysCameraFullScreenAndItsAvatarOnceItLeaves() {
        val call = videoCall(friends("jo", "kai", caller = "jo", type = "video"), "kai")

        val kai = answeredWithCamera(call, "kai", caller = "jo")

        // kai's track feeds the call screen's full-screen renderer, which the call's room set up; the avatar gives way.
        val remote = until { ViewModelProvider(call)[CallViewModel::class.java].uiState.value.remoteVideoTrack }
        val screen = call.window.decorView
        val renderer = until { (remote.sinks.singleOrNull() as? SurfaceViewRenderer)?.takeIf { it.rootView === screen && it.width == screen.width } }
        assertNotNull(renderer.room)
        val avatar = hasContentDescription("kai") and hasAnyAncestor(isRoot() and hasAnyDescendant(hasText(label(R.string.call_status_in_call), substring = true)))
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(avatar).fetchSemanticsNodes().isEmpty() }

        // kai leaves: its track is unsubscribed, the renderer no longer fed, and the avatar shows again.
        kai.socket.close(1000, null)
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(avatar).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(remote.sinks.isEmpty())
    }

    @Test
    fun pushesRingAndDismissACallAndCallServiceHoldsTheAnsweredCallUntilItEnds() {
        val chatId = friends("ed", "flo", caller = "flo", type = "voice")
        val start = """{"chatId": "$chatId", "receiverId": "fb_ed", "callType": "voice"}"""
        // call_start rings on the calls channel with Decline and Accept; call_cancel takes it away.
        val first = post("flo", "call/start", start).getString("callId")
        StandInHost.deliverPushes(server, "fb_ed")
        val notification = ringing(first)
        assertEquals("mirror_calls_v3", notification.channelId)
        assertEquals(listOf(label(R.string.call_decline), label(R.string.call_accept)), notification.actions.map { it.title.toString() })
        post("flo", "call/cancel", """{"callId": "$first"}""")
        StandInHost.deliverPushes(server, "fb_ed")
        waitFor { notifications.getNotification(first.hashCode()) == null }

        // Accepted from the notification: the call opens, and CallService, as the system starts it, shows it ongoing.
        val second = post("flo", "call/start", start).getString("callId")
        StandInHost.deliverPushes(server, "fb_ed")
        ringing(second).action(R.string.call_accept).send()
        val call = launchStarted(CallActivity::class.java)
        shows(label(R.string.call_status_in_call))
        val started = until { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == CallService::class.java.name } }
        val service = Robolectric.buildService(CallService::class.java, started).create().startCommand(0, 1).get()
        val ongoing = shadowOf(service).lastForegroundNotification
        assertEquals("Ongoing call with flo", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Its End Call action stops it.
        service.onStartCommand(shadowOf(ongoing.actions[0].actionIntent).savedIntent, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)

        // call_end: the caller hung up; the call closes and stops the service.
        post("flo", "call/end", """{"callId": "$second"}""")
        StandInHost.deliverPushes(server, "fb_ed")
        waitFor { call.isFinishing }
        assertEquals(CallService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
