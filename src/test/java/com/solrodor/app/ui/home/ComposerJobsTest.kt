/*
 * Drives the photo and video composers through MainActivity's own UI and checks what the test
 * server then holds and serves back. Each test seeds accounts, signs one in with home(), and then
 * fills the gallery picker's answer with a file that the test has just written. The picture files
 * are built from stripes() and the video frames come from Robolectric's
 * ShadowMediaMetadataRetriever. A filter or crop is proved by downloading the stored picture and
 * reading one pixel's colour. One server lives in the companion object for the whole class, so
 * every test seeds its own accounts under its own name.
 */
package com.solrodor.app.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.unit.dp
import com.solrodor.app.ComposeSteps
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.server.StandInServer

/** The photo and video composers' jobs, from Home against the stand-in server (native graphics: the filters' colours). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposerJobsTest : ComposeSteps {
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
     * A fresh MainActivity is launched for each test, and ComposeSteps' tap and shows helpers find
     * their nodes through this rule.
     */
    @get:Rule
    override val composeRule = createAndroidComposeRule<MainActivity>()

    private fun label(id: Int) = composeRule.activity.getString(id)

    /** Back on Home: scrolls the feed until [text] shows. */
    private fun feedShows(text: String) = composeRule.waitUntil(15_000) {
        // The feed is the one node that has a vertical scroll range. performScrollToNode throws
        // until a matching row exists, and runCatching turns each try into a boolean that
        // waitUntil polls.
        runCatching { composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Seeds `<me>@example.org` with [balance] (and [mediaCard]), signs it in and shows the app, which starts on Home. */
    private fun home(me: String, balance: Double = 0.0, mediaCard: Boolean = true) {
        // Seeding happens before sign-in so that the server already knows the account and its
        // balance and mediaCard values when the app first asks for them.
        server.seed("""{"accounts": [{"email": "$me@example.org", "name": "$me", "username": "$me", "balance": $balance, "mediaCard": $mediaCard}]}""")
        StandInHost.signIn(composeRule.activity, me)
        StandInHost.showApp(composeRule.activity)
        // The post placeholder only appears on Home, so waiting for it confirms that sign-in and
        // the first screen have finished.
        shows(label(R.string.home_post_placeholder))
    }

    /** Answers the gallery picker that the composer launched with [file], as the system's picker does. */
    private fun pick(file: File) {
        // The Compose work has to settle before the composer's picker launch is recorded;
        // otherwise nextStartedActivityForResult would not have the intent yet.
        composeRule.waitForIdle()
        val activity = shadowOf(composeRule.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A picture of equal upright stripes of [colors], from left to right. */
    private fun stripes(width: Int, height: Int, vararg colors: Int) =
        Bitmap.createBitmap(IntArray(width * height) { colors[(it % width) * colors.size / width] }, width, height, Bitmap.Config.ARGB_8888)

    /** The picture at [url], served back by the stand-in server. */
    private fun served(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /**
     * This reads the signed-in account's posts through the app's own API client, so it sees what
     * the server stored. A null body fails the test at the !!.
     */
    private fun myPosts() = runBlocking { composeRule.activity.profileRepository.api.getProfile() }.body()!!.posts.orEmpty()

    @Test
    fun aPhotoPostIsFilteredCroppedCaptionedAndPosted() {
        // Bo's post "Dusk #sunset" gives the composer a hashtag to suggest, and the tap on
        // "#sunset" below picks it.
        server.seed("""{"accounts": [{"email": "bo@example.org", "username": "bo"}], "posts": [{"author": "bo@example.org", "text": "Dusk #sunset"}]}""")
        home("ann")
        // Blue sides around a red middle: the 4:5 crop keeps only red.
        val image = File(composeRule.activity.cacheDir, "picked.png")
        // With a width of 200 and four colours, stripes() gives columns 0–49 blue, 50–149 red and
        // 150–199 blue. A full-height 4:5 window is 80 pixels wide, and placed in the middle it
        // spans columns 60–139, all of them red.
        image.outputStream().use { stripes(200, 100, Color.BLUE, Color.RED, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap(label(R.string.home_post_photo))
        tap(label(R.string.composer_title_select_photo))
        pick(image)
        // Filters are chosen by their display name, as the chip shows it.
        tap(PhotoFilter.Glitch.displayName)
        // The crop control has no text, only a content description. The 1080×1350 assertion below
        // shows that this tap moves the crop from square to 4:5.
        composeRule.onNode(hasContentDescription(label(R.string.composer_title_crop))).performClick()
        tap(label(R.string.composer_next))
        composeRule.onNode(hasSetTextAction()).performTextInput("Evening #sun")
        // Tapping the suggestion completes the typed "#sun", so the post's text becomes "Evening
        // #sunset", which is the text the feed is waited on for.
        tap("#sunset")
        tap(label(R.string.composer_post))
        feedShows("Evening #sunset")

        // single() also checks that ann has exactly one post and not a duplicate.
        val post = myPosts().single()
        assertEquals("photo", post.mediaType)
        val picture = served(post.photoUrl!!).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // 1080×1350 is the 4:5 ratio that the crop tap chose.
        assertEquals(1080 to 1350, picture.width to picture.height)
        // Red through Glitch: (255, 0, 101), to the picture's edge.
        val edge = picture.getPixel(4, 675)
        assertTrue(Color.red(edge) > 230 && Color.green(edge) < 30 && Color.blue(edge) in 80..120)
    }

    /**
     * Nothing is tapped between picking and posting, so this test shows the crop that the composer
     * starts with.
     */
    @Test
    fun aPhotoPostKeepsTheComposersSquareCrop() {
        home("bea")
        val image = File(composeRule.activity.cacheDir, "picked.png")
        image.outputStream().use { stripes(200, 100, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap(label(R.string.home_post_photo))
        tap(label(R.string.composer_title_select_photo))
        pick(image)
        tap(label(R.string.composer_next))
        tap(label(R.string.composer_post))
        composeRule.waitUntil(15_000) { myPosts().isNotEmpty() }
        val picture = served(myPosts().single().photoUrl!!).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // An untouched crop gives a square 1080×1080 picture, even though the picked image is 2:1.
        assertEquals(1080 to 1080, picture.width to picture.height)
    }

    @Test
    fun aVideoPostIsTrimmedCroppedFilteredWithItsCoverAndPosted() {
        home("cy")
        val video = File(composeRule.activity.cacheDir, "clip.mp4").apply { writeBytes("a test-made clip".toByteArray()) }
        val source = DataSource.toDataSource(composeRule.activity, Uri.fromFile(video))
        // The retriever's shadow answers only for the Uri it was given: a 4000 ms clip, 1600×900
        // and so wider than any 4:5 crop. The frames are registered in microseconds, one for each
        // millisecond from 0 to 4000.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1600")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "900")
        // Red on the left half, blue on the right, at every millisecond.
        val frame = stripes(160, 90, Color.RED, Color.BLUE)
        (0..4000L).forEach { ShadowMediaMetadataRetriever.addFrame(source, it * 1000, frame) }
        tap(label(R.string.home_post_video))
        tap(label(R.string.composer_title_select_video))
        pick(video)

        // The trimmer's left handle, dragged a quarter of the way in.
        shows("4.0s")
        // The trimmer's handles carry no semantics, so the gesture is placed from text nodes. The
        // handle strip is taken as 40 dp above the instruction text, and its width runs from the
        // instruction's left edge to the right edge of the 30 s limit label.
        val footer = composeRule.onNodeWithText(label(R.string.trimmer_drag_instruction)).fetchSemanticsNode().boundsInRoot
        val strip = footer.top - with(composeRule.density) { 40.dp.toPx() }
        val width = composeRule.onNodeWithText(composeRule.activity.getString(R.string.trimmer_max_limit, 30)).fetchSemanticsNode().boundsInRoot.right - footer.left
        val root = composeRule.onAllNodes(isRoot()).onFirst()
        // The swipe starts 4 px inside the strip's left end, where the left handle sits, and moves
        // a quarter of the width to the right.
        root.performTouchInput { swipe(Offset(footer.left + 4f, strip), Offset(footer.left + 4f + width / 4, strip)) }
        // "4.0s" is the untrimmed length, so when it disappears the drag has shortened the clip.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText("4.0s").fetchSemanticsNodes().isEmpty() }
        tap(label(R.string.composer_next))
        // The crop, panned to the right end of the wide video: blue only.
        shows(label(R.string.composer_crop_swipe_horizontal))
        // Swiping left from the centre to the screen's edge pans the wide video's crop window to
        // its right end, where the frames are blue.
        root.performTouchInput { swipeLeft(startX = centerX, endX = 0f) }
        tap(label(R.string.composer_next))
        tap(PhotoFilter.Glitch.displayName)
        tap(label(R.string.composer_next))
        shows(label(R.string.composer_cover_instruction))
        // Cover choices are the clickable nodes inside a list that can scroll to an index.
        val covers = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())
        // The test waits for at least two covers so that index 1 exists, and then picks the second
        // frame rather than the first.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(covers).fetchSemanticsNodes().size > 1 }
        composeRule.onAllNodes(covers)[1].performClick()
        tap(label(R.string.composer_next))
        composeRule.onNode(hasSetTextAction()).performTextInput("Harbour clip")
        tap(label(R.string.composer_post))
        feedShows("Harbour clip")

        val post = myPosts().single()
        assertEquals("video", post.mediaType)
        // The uploaded video is byte-for-byte the picked file, so the trim and crop do not rewrite
        // the clip here.
        assertArrayEquals(video.readBytes(), served(post.videoUrl!!))
        val poster = served(post.posterUrl!!).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The cover poster is 480×600, which is also 4:5.
        assertEquals(480 to 600, poster.width to poster.height)
        // Blue through Glitch: (84, 0, 255); the unpanned crop would show red here.
        val left = poster.getPixel(120, 300)
        assertTrue(Color.red(left) in 60..110 && Color.blue(left) > 230)
    }

    @Test
    fun withoutACardTheMediaCardShowsAndASecondMediaPostTheSameDayIsRefused() {
        // dee starts with a balance of 5.0 and no media card, so asking for a video post first
        // offers to activate the card.
        home("dee", balance = 5.0, mediaCard = false)
        tap(label(R.string.home_post_video))
        tapInDialog(label(R.string.media_card_activate_button))
        shows(label(R.string.media_card_success_title))
        tapInDialog(label(R.string.media_card_close))
        // dee's other phone posts a photo today.
        StandInHost.call(server, "POST", "post/photo", "dee", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("text", "From my phone")
            .addFormDataPart("photo", "photo.jpg", ByteArray(64).toRequestBody("image/jpeg".toMediaType())).build())

        // The server call just above, made in dee's name, used up today's media post, so the photo
        // composer opens on its daily-limit screen.
        tap(label(R.string.home_post_photo))
        shows(label(R.string.composer_daily_limit_title))
        // The limit is reported by a toast as well as by the screen. The toast appears later, so
        // the test polls for it.
        composeRule.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == label(R.string.error_photo_limit_reached) }
        // This confirms from the server's side, through the app's API client, that dee may not
        // post media again today.
        assertFalse(runBlocking { composeRule.activity.profileRepository.api.getMediaPostStatus() }.body()!!.canPost)
        tapInDialog(label(R.string.back))
        shows(label(R.string.home_post_placeholder))
    }
}
