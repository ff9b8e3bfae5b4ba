package com.solrodor.app.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.ui.chat.CallActivity
import com.solrodor.app.ui.chat.IncomingCallActivity
import com.solrodor.app.ui.home.PhotoFilter
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The start command (README): the host's part only. It starts the stand-in server with stubs/server/seed.json,
 * points the app at it, puts the network online, launches MainActivity, and then acts as the user: signs in as
 * the seeded sam@example.com through the login screen and the stand-in account chooser, lands on Home, opens each
 * tab and screen through the app's own UI, and saves a PNG of each under target/screens. Not a test: the normal run
 * leaves it out (no Test suffix).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shot = 0

    private fun label(id: Int) = app.getString(id)

    private fun waitFor(text: String) {
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        ShadowLooper.idleMainLooper()
        composeRule.waitForIdle()
    }

    /** Scrolls the screen's lazy list until [text] is composed. */
    private fun scrollList(text: String) =
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))

    private fun scrollListTo(index: Int) =
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(index)

    /** Draws the activity's window into a PNG. */
    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(++shot, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }

    @Test
    fun start() {
        val server = StandInHost.startServer()
        server.seed(File("stubs/server/seed.json").readText())
        StandInHost.hostStart(app)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            fun open(text: String, name: String) = runCatching { waitFor(text) }.also { save(activity, name) }.getOrThrow()
            fun back() = activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

            open(label(R.string.login_continue_google), "login")
            composeRule.onNodeWithText(label(R.string.login_continue_google)).performClick()
            composeRule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("sam@example.com")
            composeRule.onNodeWithText("Continue").performClick()
            // Home: the moments row, then the feed's posts below it.
            composeRule.waitUntil(15_000) { runCatching { scrollList("Hello from the stand-in server #welcome") }.isSuccess }
            open("Hello from the stand-in server #welcome", "home")
            scrollListTo(0)
            // The composers, through Home's photo and video entries (sam has a media card): the filters of a picked
            // picture, then the trim of a picked video, each left with back. The host answers the gallery picker and
            // gives the video's metadata and frames.
            fun pick(file: File) {
                composeRule.waitForIdle()
                val picker = shadowOf(activity)
                picker.receiveResult(picker.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            val gradient = Bitmap.createBitmap(IntArray(320 * 240) { Color.rgb(it % 320 * 255 / 320, it / 320 * 255 / 240, 160) }, 320, 240, Bitmap.Config.ARGB_8888)
            val picture = File(app.cacheDir, "start-picture.png").apply { outputStream().use { gradient.compress(Bitmap.CompressFormat.PNG, 100, it) } }
            composeRule.onAllNodesWithText(label(R.string.home_post_photo)).onFirst().performClick()
            waitFor(label(R.string.composer_title_select_photo))
            composeRule.onNodeWithText(label(R.string.composer_title_select_photo)).performClick()
            pick(picture)
            open(PhotoFilter.Glitch.displayName, "photo-composer")
            back()
            val clip = File(app.cacheDir, "start-clip.mp4").apply { writeBytes("a stand-in clip".toByteArray()) }
            val source = DataSource.toDataSource(app, Uri.fromFile(clip))
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
            (0..12_000L).forEach { ShadowMediaMetadataRetriever.addFrame(source, it * 1000, gradient) }
            waitFor(label(R.string.home_post_video))
            composeRule.onAllNodesWithText(label(R.string.home_post_video)).onFirst().performClick()
            waitFor(label(R.string.composer_title_select_video))
            composeRule.onNodeWithText(label(R.string.composer_title_select_video)).performClick()
            pick(clip)
            // The trimmer's frames come from a background thread.
            repeat(10) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            open(label(R.string.composer_trim_instruction), "video-composer")
            back()
            waitFor(label(R.string.home_tab_moments))
            composeRule.onAllNodesWithText(label(R.string.nav_profile)).onFirst().performClick()
            open("Stand-in friend", "profile")

            composeRule.onNodeWithText(label(R.string.profile_edit)).performClick()
            open(label(R.string.edit_profile_title), "edit-profile")
            back()
            composeRule.onNode(hasContentDescription(label(R.string.profile_notifications))).performClick()
            open(label(R.string.notification_message_request), "notifications")
            back()
            // The requests button, between "Edit profile" and settings, shows only an icon.
            waitFor(label(R.string.profile_edit))
            val settings = hasContentDescription(label(R.string.profile_settings))
            composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasText(label(R.string.profile_edit))) and hasAnySibling(settings))
                .onLast().performClick()
            open("kim", "message-requests")
            back()
            scrollList(label(R.string.profile_stat_gifts))
            composeRule.onNodeWithText(label(R.string.profile_stat_gifts)).performClick()
            open(label(R.string.gift_list_title), "gifts")
            back()
            scrollList(label(R.string.profile_stat_friends))
            composeRule.onNodeWithText(label(R.string.profile_stat_friends)).performClick()
            open(label(R.string.friends_title), "friends")
            back()
            composeRule.onNode(settings).performScrollTo().performClick()
            open(label(R.string.settings_active_sessions), "settings")
            composeRule.onNodeWithText(label(R.string.settings_active_sessions)).performScrollTo().performClick()
            open("This device", "sessions")
            back()
            back()

            waitFor(label(R.string.nav_search))
            composeRule.onAllNodesWithText(label(R.string.nav_search)).onFirst().performClick()
            open(label(R.string.search_placeholder), "search")
            composeRule.onAllNodesWithText(label(R.string.nav_wallet)).onFirst().performClick()
            open(label(R.string.wallet_balance_label), "wallet")
            composeRule.onAllNodesWithText(label(R.string.nav_chat)).onFirst().performClick()
            open("lea", "chats")
            // sam buys a voice card on the chat list's Cards tab, for the call below.
            fun tap(text: String) {
                waitFor(text)
                composeRule.onAllNodesWithText(text).onFirst().performClick()
            }
            for (text in listOf(R.string.chat_list_filter_cards, R.string.call_card_brand, R.string.call_card_confirm, R.string.call_card_done, R.string.chat_list_filter_chats)) {
                tap(label(text))
            }
            composeRule.onAllNodesWithText("lea").onFirst().performClick()
            open("Great, see you there", "chat")

            // The host starts the activities the app starts, and grants the microphone.
            fun <A : Activity> started(type: Class<A>): A {
                var intent: Intent? = null
                composeRule.waitUntil(15_000) {
                    ShadowLooper.idleMainLooper()
                    intent = generateSequence { shadowOf(app as Application).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
                    intent != null
                }
                return Robolectric.buildActivity(type, intent).setup().get()
            }
            shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
            shadowOf(app as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            // sam calls lea from the chat: the call screen while it rings (Connecting…, lea is not active); sam hangs up.
            composeRule.onNode(hasContentDescription(label(R.string.chat_voice))).performClick()
            val outgoing = started(CallActivity::class.java)
            waitFor(label(R.string.call_status_connecting))
            save(outgoing, "outgoing-call")
            composeRule.onAllNodes(hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasText(label(R.string.call_status_connecting))))).onLast().performClick()
            composeRule.waitUntil(15_000) { ShadowLooper.idleMainLooper(); outgoing.isFinishing }
            back()

            // Another user's profile: the seeded kim, through the Search tab (from Home: the chat list's own search
            // field is also labelled "Search").
            waitFor(label(R.string.chat_list_title))
            composeRule.onAllNodesWithText(label(R.string.nav_home)).onFirst().performClick()
            waitFor(label(R.string.home_tab_moments))
            composeRule.onAllNodesWithText(label(R.string.nav_search)).onFirst().performClick()
            waitFor(label(R.string.search_placeholder))
            composeRule.onNode(hasSetTextAction()).performTextInput("ki")
            waitFor("kim")
            composeRule.onAllNodesWithText("kim").onFirst().performClick()
            open(label(R.string.public_profile_accept_request), "public-profile")

            // A friend's moment from Home's moments row (the viewer), then the moments grid from Home.
            back()
            composeRule.onAllNodesWithText(label(R.string.nav_home)).onFirst().performClick()
            waitFor("lea")
            composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasText("lea"))).onFirst().performClick()
            waitFor("Stand-in moment")
            // The moment's picture comes from the stand-in server through Coil, while the main looper runs.
            fun loadPictures() = repeat(20) { Thread.sleep(100); ShadowLooper.idleMainLooper() }
            loadPictures()
            open("Stand-in moment", "moment-viewer")
            back()
            composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText("Stand-in moment").fetchSemanticsNodes().isEmpty() }
            waitFor(label(R.string.home_tab_moments))
            composeRule.onAllNodesWithText(label(R.string.home_tab_moments)).onFirst().performScrollTo().performClick()
            composeRule.waitUntil(15_000) {
                composeRule.onAllNodesWithText(label(R.string.home_tab_global)).fetchSemanticsNodes().isEmpty() &&
                    composeRule.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())).fetchSemanticsNodes().isNotEmpty()
            }
            loadPictures()
            open(label(R.string.home_tab_moments), "moments")
            back()

            // A video call: lee, a friend with a video card, calls sam. The host delivers the push (MainActivity opens the
            // incoming call) and grants the camera; accepted, the call joins the call's room on the stand-in server.
            server.seed("""{"accounts": [{"email": "sam@example.com", "devices": ["sam-phone"]},
                {"email": "lee@example.org", "name": "Lee", "username": "lee", "balance": 10}],
                "friendships": [{"a": "lee@example.org", "b": "sam@example.com"}]}""")
            StandInHost.post(server, "call-cards/purchase", "lee", """{"cardTypeId": "video"}""")
            StandInHost.post(server, "call/start", "lee", """{"chatId": "chat_fb_lee_fb_sam", "receiverId": "fb_sam", "callType": "video"}""")
            shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA)
            StandInHost.deliverPushes(server, "fb_sam")
            val ringing = started(IncomingCallActivity::class.java)
            waitFor("lee")
            save(ringing, "incoming-call")
            composeRule.onNode(hasClickAction() and hasContentDescription(label(R.string.call_accept))).performClick()
            val call = started(CallActivity::class.java)
            composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(label(R.string.call_status_in_call), substring = true).fetchSemanticsNodes().isNotEmpty() }
            save(call, "call")
        }
        StandInHost.stopServer(server)
    }
}
