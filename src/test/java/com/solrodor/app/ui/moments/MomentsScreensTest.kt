/*
 * Runs the moments features through MainActivity against a test server: the friends' grid, the
 * viewer, gifts, photo and video moments, and deletion. There is no activity rule. start() signs
 * the account in through one short-lived launch and then launches MainActivity again, keeping that
 * scenario so closeActivity() can close it after each test. seed() writes accounts, friendships
 * and moments in one JSON, and call() acts for any other account straight against the server, so
 * each test can set up or check state that the UI does not show. Gallery picks are answered by
 * hand in pick(), as the system picker would.
 */
package com.solrodor.app.ui.moments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.ComposeSteps
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import standin.server.StandInServer

/** The moments jobs from MainActivity against the stand-in server: grid, viewer, gift, photo and video posts, delete. */
@RunWith(RobolectricTestRunner::class)
class MomentsScreensTest : ComposeSteps {
    /**
     * One server is shared by the whole class: it is started before the first test and stopped
     * after the last.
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
     * An empty rule has no activity of its own, so the tests launch MainActivity themselves
     * through start().
     */
    @get:Rule
    override val composeRule = createEmptyComposeRule()

    /**
     * The application context gives strings and the cache directory before any activity exists.
     */
    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun label(id: Int) = app.getString(id)

    /** Clicks the control described as [description] once it shows (the viewer's own-moment controls follow myMoment). */
    private fun tapDescribed(description: String) {
        // onNode needs exactly one match, so the wait first makes sure the control is composed.
        // This matters for the viewer, whose own-moment controls appear only after it knows that
        // the moment is the user's own.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(hasContentDescription(description)).performClick()
    }

    /** `<sub>@example.org`'s call to the stand-in server; returns the reply as JSON. */
    private fun call(method: String, path: String, sub: String, body: RequestBody? = null) =
        JSONObject(StandInHost.call(server, method, path, sub, body))

    /**
     * Each friend is joined with a leading ", " so that an empty list adds nothing. For example,
     * me "gia" with friends hal and ivo gives three accounts, two friendships and one moment per
     * map entry, keyed by author.
     */
    private fun seed(me: String, friends: List<String>, moments: Map<String, String>, balance: Double = 0.0) = server.seed(
        """{"accounts": [{"email": "$me@example.org", "username": "$me", "balance": $balance}${friends.joinToString("") { """, {"email": "$it@example.org", "username": "$it"}""" }}],
            "friendships": [${friends.joinToString { """{"a": "$me@example.org", "b": "$it@example.org"}""" }}],
            "moments": [${moments.entries.joinToString { (who, caption) -> """{"author": "$who@example.org", "caption": "$caption"}""" }}]}"""
    )

    /**
     * This stays null until start() runs, so closeActivity() does nothing in a test that never
     * launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Signs `<sub>@example.org` in and starts MainActivity, on Home. */
    private fun start(sub: String): MainActivity {
        // The first launch exists only to sign in: use closes it, so the next launch starts with
        // the session already stored.
        ActivityScenario.launch(MainActivity::class.java).use { it.onActivity { activity -> StandInHost.signIn(activity, sub) } }
        lateinit var activity: MainActivity
        // onActivity runs its block before it returns, so activity is set by the time it is
        // returned.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        return activity
    }

    // A screen left open (the gift cards animate for ever) would keep the next test's Compose from idling.
    @After
    fun closeActivity() {
        scenario?.close()
    }

    /** Profile's own avatar, which opens one's moment once Profile knows of it: tapped until the viewer opens. */
    private fun openOwnMoment() {
        shows(label(R.string.profile_edit))
        // The avatar has neither text nor a content description, so it is found as the first
        // clickable node that has neither.
        val unlabelled = SemanticsMatcher("unlabelled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        // A "Close" control is present only while the moment viewer is open.
        val viewer = hasContentDescription("Close")
        composeRule.waitUntil(15_000) {
            // The avatar is tapped again only while the viewer is still shut, because Profile may
            // not know of the moment on the first tap, and a tap on an open viewer would land on
            // the viewer itself.
            if (composeRule.onAllNodes(viewer).fetchSemanticsNodes().isEmpty()) {
                composeRule.onAllNodes(hasClickAction() and unlabelled).onFirst().performClick()
            }
            composeRule.onAllNodes(viewer).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** A tap on the right half of the viewer: the next moment. */
    private fun tapNext() = composeRule.onAllNodes(isRoot()).onFirst().performTouchInput { click(Offset(width * 0.9f, centerY)) }

    /** Answers the picker the capture screen launched with [file], as the system's photo picker does. */
    private fun pick(activity: MainActivity, file: File) {
        // The gallery button launches the picker, and waitForIdle lets that launch be recorded
        // before it is read.
        composeRule.onNodeWithText(label(R.string.moments_open_gallery_button)).performClick()
        composeRule.waitForIdle()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun gridShowsFriendsMomentsAndPollsForNewOnes() {
        // gia has two friends, but only hal has a moment, so the grid starts with one cell.
        seed("gia", listOf("hal", "ivo"), mapOf("hal" to "Harbour lights"))
        start("gia")
        tap(label(R.string.home_tab_moments))
        val cells = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(cells).fetchSemanticsNodes().size == 1 }

        // ivo's upload goes straight to the server. The grid learns of it only on its next timed
        // reload.
        call("POST", "moments/upload", "ivo", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("photo", "ivo.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType())).build())
        // The grid reloads the feed every 30 s while it is shown.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        // Two cells means the reload after 30 s of Robolectric time has brought ivo's moment.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(cells).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun viewerShowsOwnViewersGoesOnAndClosesAfterTheLastRecordingTheView() {
        // kit views jan's moment through the server before jan signs in, so jan's viewer list
        // already names kit.
        seed("jan", listOf("kit"), mapOf("jan" to "Morning run", "kit" to "Lunch at the pier"))
        val feed = call("GET", "moments/feed", "kit").getJSONArray("moments")
        val jans = (0 until feed.length()).map { feed.getJSONObject(it) }.first { it.getString("uid") == "fb_jan" }
        // The view is recorded by an empty POST.
        call("POST", "moments/${jans.getString("id")}/view", "kit", ByteArray(0).toRequestBody())
        val activity = start("jan")
        tap(label(R.string.nav_profile))
        openOwnMoment()
        shows("Morning run")
        // The manage control lists the moment's viewers by name.
        tapDescribed(label(R.string.moments_manage_title))
        shows("kit")
        // A viewer's name opens their profile; back is the viewer again.
        composeRule.onNodeWithText("kit").performClick()
        // Public profile is recognised by the "friends since" label up to its format placeholder,
        // matched as a substring because the date follows it.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(label(R.string.public_profile_friends_since).substringBefore(" %"), substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Back is sent through the dispatcher on the UI thread, as the system's back gesture would
        // be.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        shows("Morning run")
        // The right-hand tap moves from jan's own moment to kit's, and the next tap after the last
        // moment closes the viewer, back to Profile.
        tapNext()
        shows("Lunch at the pier")
        tapNext()
        shows(label(R.string.profile_title))
        // Watching kit's moment was recorded on the server: jan, with uid "fb_jan", is the first
        // of kit's viewers.
        val kits = call("GET", "moments/me", "kit").getJSONObject("moment").getJSONArray("viewers")
        assertEquals("fb_jan", kits.getJSONObject(0).getString("uid"))
    }

    @Test
    fun giftingAMomentDebitsThePriceAndTooLittleBalanceShowsTheError() {
        // lou starts with 1.2, so the coffee is refused and the tea is paid.
        seed("lou", listOf("max"), mapOf("max" to "New boots"), balance = 1.2)
        start("lou")
        tap(label(R.string.nav_profile))
        shows(label(R.string.profile_edit))
        // The friends stat opens the friends list, and tapping under max's name opens max's public
        // profile, which shows his moment.
        composeRule.onNodeWithText(label(R.string.profile_stat_friends)).performScrollTo().performClick()
        shows("max")
        composeRule.onAllNodes(hasClickAction() and hasAnyAncestor(hasText("max"))).onFirst().performClick()
        shows("New boots")

        tapDescribed(label(R.string.public_profile_send_gift))
        shows(label(R.string.gift_name_coffee))
        composeRule.onNodeWithText(label(R.string.gift_name_coffee)).performClick()
        // The popup's buttons show their labels in upper case, so the test looks them up in that
        // form.
        composeRule.onNodeWithText(label(R.string.gift_popup_confirm_button).uppercase()).performClick()
        shows(label(R.string.error_insufficient_balance))
        // Cancelling the failed gift closes the popup so that another gift can be chosen.
        composeRule.onNodeWithText(label(R.string.gift_popup_cancel_button).uppercase()).performClick()
        composeRule.onNodeWithText(label(R.string.gift_name_tea)).performClick()
        composeRule.onNodeWithText(label(R.string.gift_popup_confirm_button).uppercase()).performClick()
        shows(label(R.string.gift_popup_delivery_scheduled))
        // From 1.2, a balance of 0.2 means the tea took 1.0 and the refused coffee took nothing.
        assertEquals(0.2, call("GET", "wallet/info", "lou").getDouble("balanceUSDT"), 0.001)
    }

    @Test
    fun aPhotoMomentWithItsCaptionShowsAsYoursAndASecondIsRefused() {
        seed("nia", emptyList(), emptyMap())
        // The content of the picture does not matter here: it is a plain 64×48 PNG.
        val image = File(app.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val activity = start("nia")
        tap(label(R.string.home_add_moment))
        shows(label(R.string.moments_open_gallery_button))
        pick(activity, image)
        // The caption field may lie below the preview, so it is scrolled into view before typing.
        composeRule.onNode(hasSetTextAction()).performScrollTo().performTextInput("Sunset walk")
        composeRule.onNodeWithText(label(R.string.moments_share_button)).performScrollTo().performClick()
        // Back on Home, the moments row shows it.
        shows(label(R.string.home_my_moments))
        // The moments row on Home shows that the share finished, and Profile then opens the moment
        // with its caption.
        tap(label(R.string.nav_profile))
        openOwnMoment()
        shows("Sunset walk")

        // Back closes the viewer before Home is used again.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        tap(label(R.string.nav_home))
        tap(label(R.string.home_add_moment))
        shows(label(R.string.moments_open_gallery_button))
        pick(activity, image)
        composeRule.onNodeWithText(label(R.string.moments_share_button)).performScrollTo().performClick()
        // A second share while a moment is still active is refused with the active-moment text.
        shows(label(R.string.moments_active_moment_text))
    }

    @Test
    fun aVideoMomentIsExportedAndPosted() {
        seed("oli", emptyList(), emptyMap())
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes("a test-made clip".toByteArray()) }
        // The shadow retriever reports a 4000 ms duration for this Uri, which the capture screen
        // shows as "4.0s" and the server stores as 4 seconds.
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000"
        )
        val activity = start("oli")
        tap(label(R.string.home_add_moment))
        shows(label(R.string.moments_type_video))
        composeRule.onNodeWithText(label(R.string.moments_type_video)).performClick()
        pick(activity, video)
        shows("4.0s")
        composeRule.onNodeWithText(label(R.string.moments_share_button)).performScrollTo().performClick()
        // When the add-moment entry shows again, the app has returned to Home after the share.
        shows(label(R.string.home_add_moment))

        val moment = call("GET", "moments/me", "oli").getJSONObject("moment")
        assertEquals("video", moment.getString("mediaType"))
        assertEquals(4, moment.getInt("durationSec"))
        // The stored video is the same bytes as the picked file.
        val served = OkHttpClient().newCall(Request.Builder().url(moment.getString("url")).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(video.readBytes(), served)
        // The exported copy does not stay in the cache.
        composeRule.waitUntil(15_000) { app.cacheDir.listFiles().orEmpty().none { it.name.startsWith("moment_video_") } }
    }

    @Test
    fun deletingYourMomentAfterItsConfirmRemovesIt() {
        // pia's own moment is seeded, so Profile's avatar opens it straight away.
        seed("pia", emptyList(), mapOf("pia" to "Old news"))
        start("pia")
        tap(label(R.string.nav_profile))
        openOwnMoment()
        shows("Old news")
        tapDescribed(label(R.string.home_delete))
        shows(label(R.string.moments_delete_confirm_title))
        // The delete confirmation uses the chat list's confirm label.
        composeRule.onNodeWithText(label(R.string.chat_list_confirm)).performClick()
        shows(label(R.string.profile_title))
        // After the delete, the server's "moment" field for pia is null.
        assertTrue(call("GET", "moments/me", "pia").isNull("moment"))
    }
}
