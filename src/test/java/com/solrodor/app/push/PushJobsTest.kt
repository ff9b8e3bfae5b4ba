/*
 * Covers token registration, push handling, notification taps and the session timeout, all against
 * one StandInServer per class. Each test gets fresh host state and a fresh WorkManager delegate,
 * signs in through signedIn(), and waits with until(), which idles the main looper between checks.
 * The server queues the pushes it would send. deliverPushes() hands them to
 * MirrorFirebaseMessagingService, takePushes() drains them without delivering, and the FCM token
 * store is cleared after each test.
 */
package com.solrodor.app.push

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.messaging.issueFcmToken
import com.solrodor.app.MainActivity
import com.solrodor.app.MirrorApplication
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.data.local.PreferenceStorage
import com.solrodor.app.presence.PresenceWorker
import com.solrodor.app.viewmodel.SettingsViewModel
import java.time.Duration
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import standin.server.StandInServer

/**
 * What runs without a screen, against the stand-in server. FCM's part (issuing a token, delivering a push: handing
 * the server's data message to the service) and the process's (ProcessLifecycleOwner's provider) are the host's.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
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
    val composeRule = createEmptyComposeRule()

    /**
     * Typed as MirrorApplication for the workManagerConfiguration used in setup.
     */
    private val app = ApplicationProvider.getApplicationContext<MirrorApplication>()

    /**
     * Resolves formatted strings as the app does, so expected texts follow the resources.
     */
    private fun label(id: Int, vararg args: Any) = app.getString(id, *args)

    @Before
    fun hostStart() {
        StandInHost.hostStart(app)
        // WorkManager keeps its instance in a static, which would outlive this test's application.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    /**
     * The FCM token store outlives the application, so each test ends with no token.
     */
    @After
    fun noFcmToken() = issueFcmToken(null)

    /** Waits, with the main looper running, until [what] has a value. */
    private fun <T : Any> until(what: () -> T?): T {
        // 1500 rounds of a 10 ms sleep plus an idle give at least 15 s before the final try.
        repeat(1500) {
            what()?.let { return it }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The last try either returns a value or throws IllegalStateException with "timed out".
        return checkNotNull(what()) { "timed out" }
    }

    private fun signedIn(sub: String): Pair<ActivityScenario<MainActivity>, MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        lateinit var activity: MainActivity
        // onActivity runs the block at once on the main thread, so activity is set before signIn
        // uses it.
        scenario.onActivity { activity = it }
        StandInHost.signIn(activity, sub)
        return scenario to activity
    }

    /**
     * Polled, because registration runs in background work and not within the sign-in call.
     */
    private fun lastRegisteredToken() = runBlocking { PreferenceStorage(app).lastFcmToken.first() }

    @Test
    fun aNewTokenIsRegisteredAndTheServerPushesToIt() {
        server.seed("""{"accounts": [{"email": "tia@example.org", "username": "tia_t"}, {"email": "dan@example.org", "username": "dan_d", "balance": 5}]}""")
        // Signing in registers the token FCM holds (AuthRepository enqueues the worker) ...
        issueFcmToken("fcm-tia-1")
        val (scenario, _) = signedIn("tia")
        // takeIf yields null until the stored token matches, so until keeps waiting.
        until { lastRegisteredToken()?.takeIf { it == "fcm-tia-1" } }
        // ... and so does a new one, which FCM hands to the service.
        issueFcmToken("fcm-tia-2")
        // Uses the same token issued just above, so what FirebaseMessaging reads and what the
        // service is handed agree.
        Robolectric.setupService(MirrorFirebaseMessagingService::class.java).onNewToken("fcm-tia-2")
        until { lastRegisteredToken()?.takeIf { it == "fcm-tia-2" } }

        StandInHost.post(server, "requests/send", "dan", """{"toUid": "fb_tia"}""")
        // takePushes drains the server's queue for that uid, so this asserts exactly one
        // message_request push was sent.
        assertEquals(listOf("message_request"), server.takePushes("fb_tia").map { it["type"] })
        scenario.close()
    }

    @Test
    fun eachEventsPushPostsItsNotificationAndItsTapOpensItsScreen() {
        server.seed("""{"accounts": [{"email": "pia@example.org", "username": "pia_p", "devices": ["fcm-pia"]},
            {"email": "cy@example.org", "username": "cy_c", "balance": 20}, {"email": "dee@example.org", "username": "dee_d", "balance": 5},
            {"email": "eve@example.org", "username": "eve_e"}, {"email": "fay@example.org", "username": "fay_f"}],
            "friendships": [{"a": "pia@example.org", "b": "cy@example.org"}],
            "requests": [{"from": "pia@example.org", "to": "eve@example.org"}, {"from": "pia@example.org", "to": "fay@example.org"}],
            "posts": [{"author": "pia@example.org", "text": "Harbour"},
                {"author": "pia@example.org", "text": "Dawn", "mediaType": "photo", "hoursAgo": 25}]}""")
        // Each call below is another account acting on the server. Their pushes stay queued for
        // the signed-in account until deliverPushes.
        val (scenario, activity) = signedIn("pia")
        val chatId = "chat_fb_cy_fb_pia"
        // single() fails unless the profile lists exactly one of the two seeded posts, and the
        // expected set below includes the expired-photo notification.
        val postId = runBlocking { activity.profileRepository.api.getProfile() }.body()!!.posts!!.single().id
        StandInHost.post(server, "chat/send", "cy", """{"chatId": "$chatId", "text": "hello pia"}""")
        StandInHost.post(server, "requests/send", "dee", """{"toUid": "fb_pia"}""")
        StandInHost.post(server, "requests/confirm", "eve", """{"fromUid": "fb_pia"}""")
        StandInHost.post(server, "requests/reject", "fay", """{"fromUid": "fb_pia"}""")
        StandInHost.post(server, "gift/send", "cy", """{"toUid": "fb_pia", "type": "tea"}""")
        // Ten post gifts from one sender. The expected set holds one post-gift text and one
        // credited text carrying the count 10.
        repeat(10) { StandInHost.post(server, "post/$postId/gift", "cy", """{"reactionType": "heart"}""") }

        val events = Collections.synchronizedList(mutableListOf<ChatEvent>())
        // UNDISPATCHED subscribes before the pushes are delivered, and the synchronized list
        // accepts events from the Default thread while the test thread reads it.
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) { activity.eventBus.events.toList(events) }
        StandInHost.deliverPushes(server, "fb_pia")

        // One notification a type (a chat's per chat), on the messages channel, each with the code's text.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Compared as sets of title and text pairs, so order does not matter and identical pairs
        // count once.
        assertEquals(setOf(
            label(R.string.notification_new_message_title) to label(R.string.notification_new_message_body, "cy_c", "hello pia"),
            label(R.string.notification_message_request_title) to label(R.string.notification_message_request_body, "dee_d"),
            label(R.string.notification_message_request_accepted_title) to label(R.string.notification_message_request_accepted_body, "eve_e"),
            label(R.string.notification_request_rejected_title) to label(R.string.notification_request_rejected_body, "fay_f", "1.0"),
            label(R.string.notification_catalog_gift_title) to label(R.string.notification_catalog_gift_body, "cy_c", label(R.string.gift_name_tea)),
            label(R.string.notification_post_gifted_title) to "cy_c " + label(R.string.notification_gift_post_heart, "0.1"),
            label(R.string.notification_gifts_credited_title) to label(R.string.notification_gifts_credited_body, "10", "1.0"),
            label(R.string.home_photo_post) to label(R.string.notification_photo_post_expired_body),
        ), notifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.toSet())
        assertEquals(setOf(MirrorFirebaseMessagingService.CHANNEL_MESSAGES), notifications.map { it.channelId }.toSet())
        // The chat's message is fetched and announced; the inbox's unread count follows the server's 16 notes.
        until { events.takeIf { ChatEvent.NewMessage(chatId) in it } }
        // The stored latest message of the chat shows that the push led to a fetch.
        assertEquals("hello pia", runBlocking { activity.chatRepository.chatDao.getLatestMessage(chatId, "fb_pia") }!!.text)
        // A later message's push fetches what came after the stored one.
        StandInHost.post(server, "chat/send", "cy", """{"chatId": "$chatId", "text": "second"}""")
        StandInHost.deliverPushes(server, "fb_pia")
        until { runBlocking { activity.chatRepository.chatDao.getLatestMessage(chatId, "fb_pia") }?.takeIf { it.text == "second" } }
        until { runBlocking { activity.profileRepository.notificationRepository.unreadCount.first() }.takeIf { it == 16 } }

        // With pushes off in Settings, the server sends none.
        StandInHost.showApp(activity)
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(label(R.string.nav_profile)).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(hasText(label(R.string.nav_profile)) and hasClickAction()).performClick()
        val settings = hasContentDescription(label(R.string.profile_settings))
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(settings).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(settings).performClick()
        // Waiting for all six switches makes index 4 point at the same switch every time.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 6 }
        // The fifth switch is "Push notifications".
        composeRule.onAllNodes(isToggleable())[4].performScrollTo().performClick()
        // The switch saves asynchronously, so polling the server's settings confirms the change
        // arrived before the next send.
        until { runBlocking { activity.profileRepository.api.getSettings() }.body()!!.takeIf { !it.pushEnabled } }
        StandInHost.post(server, "chat/send", "cy", """{"chatId": "$chatId", "text": "are you there"}""")
        // An empty drain shows the chat message queued no push.
        assertEquals(emptyList<Map<String, String>>(), server.takePushes("fb_pia"))
        scenario.close()

        // A tap opens MainActivity with the notification's extras: the request's opens Message requests.
        val intents = notifications.mapNotNull { it.contentIntent }.map { shadowOf(it).savedIntent }.associateBy { it.getStringExtra("type") }
        // The chat id has the same form as chatId above.
        assertEquals(listOf("fb_eve", "chat_fb_eve_fb_pia"), intents.getValue("message_request_accepted").run { listOf(getStringExtra("fromUid"), getStringExtra("chatId")) })
        ActivityScenario.launch<MainActivity>(intents.getValue("message_request")).use {
            composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("dee_d").fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithText(label(R.string.message_requests_title)).assertIsDisplayed()
        }
    }

    /** SessionManager reads the time that Robolectric's clock gives, so that 31 minutes can pass. */
    @Test
    @Config(instrumentedPackages = ["com.solrodor.app.utils.SessionManager"])
    fun comingBackAfterTheSessionTimeoutRefreshesTheWalletAndCancelsThePresenceWork() {
        server.seed("""{"accounts": [{"email": "leo@example.org", "username": "leo_l", "balance": 5}]}""")
        // Android starts the manifest's androidx.startup provider (ProcessLifecycleOwner) with the process.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val (scenario, activity) = signedIn("leo")
        // Taken before going to the background so the same flow is watched after the return.
        val balance = ViewModelProvider(activity)[SettingsViewModel::class.java].walletBalance

        // To the background (ProcessLifecycleOwner reports the stop 700 ms after the last pause) for 31 minutes.
        scenario.moveToState(Lifecycle.State.CREATED)
        // One second covers the 700 ms delay, so the process counts as stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val presence = PeriodicWorkRequestBuilder<PresenceWorker>(15, TimeUnit.MINUTES).setInitialDelay(15, TimeUnit.MINUTES).build()
        // KEEP with a 15-minute initial delay leaves the work enqueued but not yet run when the
        // app returns. result.get() blocks until the enqueue is done.
        WorkManager.getInstance(app).enqueueUniquePeriodicWork("mirror_presence_update", ExistingPeriodicWorkPolicy.KEEP, presence).result.get()
        // A new balance is seeded while away, so the refresh on return has a changed value, going
        // from 5 to 7.5.
        server.seed("""{"accounts": [{"email": "leo@example.org", "balance": 7.5}]}""")
        // Moves only Robolectric's clock, which the instrumented SessionManager reads as 31
        // minutes passing.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))

        scenario.moveToState(Lifecycle.State.RESUMED)
        until { balance.value.takeIf { it == 7.5 } }
        // single() expects exactly one work entry under the unique name.
        until { WorkManager.getInstance(app).getWorkInfosForUniqueWork("mirror_presence_update").get().single().state.takeIf { it == WorkInfo.State.CANCELLED } }
        scenario.close()
        // ProcessLifecycleOwner outlives this test's application: it is left stopped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
