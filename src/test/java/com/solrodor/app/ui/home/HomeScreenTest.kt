package com.solrodor.app.ui.home

import android.content.ContentUris
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.solrodor.app.ComposeSteps
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.utils.FeedVisibility
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** The Home feed's jobs, from MainActivity against the stand-in server, each through the app's own UI. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : ComposeSteps {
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
    override val composeRule = createAndroidComposeRule<MainActivity>()

    private fun label(id: Int) = composeRule.activity.getString(id)

    private val list get() = composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * Scrolls the feed until [text] shows (pages load from the server as it goes). Where Room's paging source kept its
     * old rows after a page was stored (see [absentAfterSwitch]), no further page is asked for; a pull to refresh then
     * loads the feed anew, as it would for a user.
     */
    private fun scrollTo(text: String) {
        val found = { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
        if (runCatching { composeRule.waitUntil(10_000) { found() } }.isSuccess) return
        list.performScrollToIndex(0).performTouchInput { swipeDown() }
        composeRule.waitUntil(15_000) { found() }
    }

    private fun absent(text: String, timeout: Long = 15_000) =
        composeRule.waitUntil(timeout) { runCatching { list.performScrollToNode(hasText(text)) }.isFailure }

    /**
     * [absent] after a switch of feed. Room's paging source drops an invalidation that lands during its first read,
     * and the stand-in answers the new feed within a millisecond, so now and then the switched feed keeps the old
     * rows; a pull to refresh then brings it, as it would for a user.
     */
    private fun absentAfterSwitch(text: String) {
        if (runCatching { absent(text, 5_000) }.isSuccess) return
        list.performScrollToIndex(0).performTouchInput { swipeDown() }
        absent(text)
    }

    /** Shows the feed of [type] (a label of the chips at the top). */
    private fun feed(type: Int) {
        list.performScrollToIndex(0)
        tap(label(type))
    }

    private fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(15_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /** Seeds `<me>@example.org` (with [balance]), then [seeds]; signs it in and shows the app, which starts on Home. */
    private fun home(me: String, balance: Double = 0.0, vararg seeds: String) {
        server.seed("""{"accounts": [{"email": "$me@example.org", "name": "$me", "username": "$me", "balance": $balance}]}""")
        seeds.forEach { server.seed(it) }
        StandInHost.signIn(composeRule.activity, me)
        StandInHost.showApp(composeRule.activity)
        shows(label(R.string.home_post_placeholder))
    }

    /** An author [other] who has just written [texts] (newest first): the newest posts of the server. */
    private fun postsBy(other: String, vararg texts: String) = """{
        "accounts": [{"email": "$other@example.org", "name": "$other", "username": "$other"}],
        "posts": [${texts.reversed().joinToString { """{"author": "$other@example.org", "text": "$it"}""" }}]}"""

    private fun balanceMilli(sub: String) = synchronized(server.state) { server.state.byEmail("$sub@example.org")!!.balanceMilli }

    private val photo = ByteArray(512) { it.toByte() }

    /** A photo post of `<sub>@example.org` (who has a media card), as its app sends it. */
    private fun postPhoto(sub: String, text: String) = StandInHost.call(server, "POST", "post/photo", sub,
        MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("photo", "photo.jpg", photo.toRequestBody("image/jpeg".toMediaType()))
            .addFormDataPart("text", text).addFormDataPart("postId", text).build())

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a tag's link has its place in the text's layout
    fun browsingSwitchesFeedsLoadsOlderPagesFiltersByATagAndRefreshes() {
        val notes = (1..25).joinToString { """{"author": "cid@example.org", "text": "cid note $it", "hoursAgo": ${40 - it}}""" }
        server.seed("""{"accounts": [{"email": "cid@example.org", "name": "cid", "mediaCard": true}], "posts": [$notes]}""")
        postPhoto("cid", "cid photo")
        home("ann", 0.0, postsBy("bo", "bo at the #lake"), """{"friendships": [{"a": "ann@example.org", "b": "bo@example.org"}]}""")
        scrollTo("cid note 1")

        feed(R.string.home_tab_friends)
        absentAfterSwitch("cid note 25")
        scrollTo("bo at the #lake")
        feed(R.string.home_tab_media)
        absentAfterSwitch("bo at the #lake")
        scrollTo("cid photo")

        feed(R.string.home_tab_global)
        scrollTo("bo at the #lake")
        composeRule.onNode(hasClickAction() and hasParent(hasText("bo at the #lake"))).performClick()
        // The selected tag shows above the feed, with its clear button.
        composeRule.waitUntil(15_000) {
            list.performScrollToIndex(0)
            composeRule.onAllNodes(hasContentDescription(label(R.string.home_clear_hashtag_text))).fetchSemanticsNodes().isNotEmpty()
        }
        absentAfterSwitch("cid note 25")
        feed(R.string.home_tab_global)
        scrollTo("cid note 25")

        StandInHost.post(server, "post", "cid", """{"text": "cid fresh news"}""")
        list.performScrollToIndex(0).performTouchInput { swipeDown() }
        scrollTo("cid fresh news")
    }

    @Test
    fun aTrendingHashtagFiltersTheFeed() {
        home("dee", 0.0, postsBy("eve", "Rain #drizzle", "More rain #drizzle", "Still #drizzle", "Dry day"))
        var tag: View? = null
        waitFor { tag = findText(composeRule.activity.window.decorView, "#drizzle"); tag != null }
        tag!!.performClick()
        scrollTo("More rain #drizzle")
        absent("Dry day")
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun aPostSeenLongEnoughIsReportedAndLeavesTheFeed() {
        home("fay", 0.0, postsBy("gil", "Quiet tide"))
        scrollTo("Quiet tide")
        // On screen past FeedVisibility's scroll-away dwell; Robolectric's clock moves only when told.
        ShadowLooper.idleMainLooper(FeedVisibility.SCROLL_AWAY_MIN_MS + 1000, TimeUnit.MILLISECONDS)
        tap(label(R.string.nav_profile))
        shows(label(R.string.profile_edit))
        // The view model sends the seen ids once none came for 3 s (once Home has left the composition).
        val postId = synchronized(server.state) { server.state.posts.values.first { it.text == "Quiet tide" }.id }
        waitFor {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            synchronized(server.state) { postId in server.state.byEmail("fay@example.org")!!.seenPosts }
        }

        Thread.sleep(FeedVisibility.HIDE_DELAY_MS)
        StandInHost.post(server, "post", "gil", """{"text": "Low tide"}""")
        tap(label(R.string.nav_home))
        list.performScrollToIndex(0).performTouchInput { swipeDown() }
        // Refreshed: the newer post shows, the seen one (still the server's second newest) stays out.
        scrollTo("Low tide")
        absent("Quiet tide")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // both posts on screen (a text field in a dialog stalls Robolectric at a set size)
    fun aReactionPaysTheAuthorAndTooLittleBalanceIsRefused() {
        home("hal", 0.15, postsBy("ivo", "Blue hour", "Green hour"))
        scrollTo("Green hour")
        composeRule.onAllNodes(hasContentDescription("heart")).onFirst().performScrollTo().performClick()
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasContentDescription("heart") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        waitFor { balanceMilli("hal") == 50L }
        assertEquals(100L, balanceMilli("ivo"))

        composeRule.onAllNodes(hasContentDescription("epic"))[1].performScrollTo().performClick()
        assertEquals(label(R.string.home_insufficient_balance), ShadowToast.getTextOfLatestToast())
        assertEquals(50L, balanceMilli("hal"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // the new post and the friend's on screen together
    fun aTextPostWithASuggestedHashtagShowsAtTheTop() {
        home("jon", 0.0, postsBy("kip", "Go #running"))
        composeRule.onNode(hasSetTextAction()).performTextInput("Morning run #run")
        tap("#running")
        tap(label(R.string.home_post_send))
        scrollTo("Go #running")
        shows("Morning run #running")
        val mine = composeRule.onNodeWithText("Morning run #running").fetchSemanticsNode().boundsInRoot.top
        assertTrue(mine < composeRule.onNodeWithText("Go #running").fetchSemanticsNode().boundsInRoot.top)
        assertEquals(label(R.string.home_post_success), ShadowToast.getTextOfLatestToast())
        val posts = runBlocking { composeRule.activity.profileRepository.api.getProfile() }.body()!!.posts.orEmpty()
        assertEquals(listOf("Morning run #running"), posts.map { it.text })
    }

    /** Edits [text] to [edited] and then deletes it, through the post's own menu and the edit dialog. */
    private fun editAndDelete(text: String, edited: String) {
        scrollTo(text)
        val actions = hasContentDescription(label(R.string.home_actions))
        composeRule.onAllNodes(actions).onFirst().performClick()
        tap(label(R.string.home_edit))
        composeRule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(edited)
        tapInDialog(label(R.string.home_save))
        shows(edited)
        composeRule.onAllNodes(actions).onFirst().performClick()
        tap(label(R.string.home_delete))
        tapInDialog(label(R.string.home_delete))
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(edited).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun ownPostsAreEditedAndDeletedFromTheFeedAndFromProfile() {
        home("lia", 0.0, """{"posts": [{"author": "lia@example.org", "text": "Draft one", "hoursAgo": 0.1},
            {"author": "lia@example.org", "text": "Draft two", "hoursAgo": 0.2}]}""")
        val texts = { runBlocking { composeRule.activity.profileRepository.api.getProfile() }.body()!!.posts.orEmpty().map { it.text } }
        editAndDelete("Draft one", "Draft one, edited")
        waitFor { texts() == listOf("Draft two") }
        tap(label(R.string.nav_profile))
        editAndDelete("Draft two", "Draft two, edited")
        waitFor { texts().isEmpty() }
    }

    @Test
    fun downloadingNeedsTheCardTooLittleBalanceGoesToTheWalletThenTheFileIsSaved() {
        server.seed("""{"accounts": [{"email": "ned@example.org", "name": "ned", "mediaCard": true}]}""")
        postPhoto("ned", "Harbour photo")
        home("mo", 0.5)
        // The newest post of all, so the first that offers a download.
        val download = { scrollTo("Harbour photo"); composeRule.onAllNodes(hasContentDescription(label(R.string.download_media_desc))).onFirst() }
        download().performScrollTo().performClick()
        tapInDialog(label(R.string.download_card_activate_button))
        tapInDialog(label(R.string.media_card_go_to_wallet))
        shows(label(R.string.wallet_balance_label))

        server.seed("""{"accounts": [{"email": "mo@example.org", "balance": 3}]}""")
        tap(label(R.string.nav_home))
        download().performScrollTo().performClick()
        tapInDialog(label(R.string.download_card_activate_button))
        tapInDialog(label(R.string.media_card_close))
        waitFor { balanceMilli("mo") == 2000L }
        // The app holds the active card once Home's top bar shows its badge.
        val badge = hasText(label(R.string.download_card_badge)) and !hasAnyAncestor(isDialog())
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(badge).fetchSemanticsNodes().isNotEmpty() }
        download().performScrollTo().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == label(R.string.download_saved) }
        // Robolectric's MediaStore (the host's) holds the picture.
        val resolver = composeRule.activity.contentResolver
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val id = resolver.query(images, arrayOf(MediaStore.MediaColumns._ID), null, null, null)!!.use { it.moveToFirst(); it.getLong(0) }
        assertArrayEquals(photo, resolver.openInputStream(ContentUris.withAppendedId(images, id))!!.use { it.readBytes() })
    }

    @Test
    fun theMediaCardOpensThePhotoAndVideoPosts() {
        home("oli", 6.0)
        tap(label(R.string.home_tab_media_card))
        shows(label(R.string.media_card_locked_title))
        tapInDialog(label(R.string.media_card_activate_button))
        shows(label(R.string.media_card_success_title))
        tapInDialog(label(R.string.media_card_close))
        tap(label(R.string.home_post_photo))
        shows(label(R.string.composer_title_select_photo))
        assertTrue(runBlocking { composeRule.activity.profileRepository.api.getMediaCardStatus() }.body()!!.active)
        assertEquals(1000L, balanceMilli("oli"))
    }

    @Test
    fun theOfflineBannerShowsWhileTheNetworkIsGone() {
        home("pia")
        val connectivity = composeRule.activity.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        // What the system does: the network loses its internet capability and the app's callbacks hear of it.
        fun setOnline(online: Boolean) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
            // Robolectric reports the capability change itself; the loss and the return come after it.
            ShadowLooper.idleMainLooper()
            shadowOf(connectivity).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
        }
        setOnline(false)
        waitFor { composeRule.onAllNodesWithText(label(R.string.no_internet_connection)).fetchSemanticsNodes().isNotEmpty() }
        setOnline(true)
        waitFor { composeRule.onAllNodesWithText(label(R.string.internet_connection_back)).fetchSemanticsNodes().isNotEmpty() }
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS)
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(label(R.string.internet_connection_back)).fetchSemanticsNodes().isEmpty() }
    }
}
