package com.solrodor.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Vibrator
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrodor.app.ComposeSteps
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowVibrator
import standin.google.googleIdToken
import standin.server.StandInServer

/**
 * The chat jobs from MainActivity against the stand-in server, reaching the chats through the Chat tab. The other
 * party is a second seeded friend acting through the server's API and its own WebSocket ([Party]).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatJobsTest : ComposeSteps {
    /**
     * One server serves every test in the class; tests separate their data by using different
     * account names, not by restarting it.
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
     * Supplies the composeRule that ComposeSteps' shared steps such as shows and tap act on; a
     * fresh MainActivity is launched for each test.
     */
    @get:Rule
    override val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves string resources through the running activity, so assertions match whatever text
     * the app itself renders.
     */
    private fun label(id: Int) = composeRule.activity.getString(id)

    /**
     * Polls for up to 15 seconds until at least one node matches; the rule's waitUntil fails the
     * test on timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The inverse of waitFor: it waits until no node shows the text, for example after a filter or
     * a delete.
     */
    private fun gone(text: String) = composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun tapIcon(description: String) {
        // Waits first because the icon may appear only after asynchronous loading, and clicking a
        // node that does not exist yet would fail at once.
        waitFor(hasContentDescription(description))
        composeRule.onNode(hasContentDescription(description)).performClick()
    }

    /**
     * Sorting makes the id independent of argument order: chatId("dan", "eve") and chatId("eve",
     * "dan") both give chat_fb_dan_fb_eve.
     */
    private fun chatId(a: String, b: String) = listOf("fb_$a", "fb_$b").sorted().let { "chat_${it[0]}_${it[1]}" }

    /**
     * The username is the sub plus "_n", which is why chat rows are found by texts such as "bo_n";
     * the email is built the same way in every other helper.
     */
    private fun account(sub: String, balance: Int) =
        """{"email": "$sub@example.org", "name": "$sub", "username": "${sub}_n", "balance": $balance}"""

    /**
     * The text is inserted into the JSON unescaped, so it must not contain quotes or backslashes.
     */
    private fun message(from: String, to: String, text: String) = """{"from": "$from@example.org", "to": "$to@example.org", "text": "$text"}"""

    /** Seeds [me] and [others] (friends of [me] unless [friends] is false) and [extra] seed keys; signs [me] in and opens the Chat tab. */
    private fun chatTab(me: String, vararg others: String, friends: Boolean = true, extra: String = "") {
        // Each other account is made a friend of me, added five days ago; with friends false the
        // array stays empty, so any chat is with a non-friend.
        val friendships = if (friends) others.joinToString { """{"a": "$me@example.org", "b": "$it@example.org", "daysAgo": 5}""" } else ""
        // The extra text is spliced in after the friendships array, so it must begin with a comma,
        // as in `, "messages": [...]`. Every seeded account starts with a balance of 20.
        server.seed("""{"accounts": [${(listOf(me) + others).joinToString { account(it, 20) }}], "friendships": [$friendships]$extra}""")
        StandInHost.signIn(composeRule.activity, me)
        StandInHost.showApp(composeRule.activity)
        // Waits for the nav label before tapping, because the app's shell appears only after
        // sign-in has been processed.
        shows(label(R.string.nav_chat))
        tap(label(R.string.nav_chat))
        shows(label(R.string.chat_list_title))
    }

    /** The other party: `<sub>@example.org` on its own socket of the chat with [with]; it keeps the frames it receives. */
    private inner class Party(val sub: String, with: String) : WebSocketListener() {
        /**
         * OkHttp calls onMessage on its own thread while the test thread reads the list, hence a
         * concurrent list. It is declared before ws, so it already exists when the socket starts
         * delivering frames.
         */
        val frames = CopyOnWriteArrayList<JsonObject>()
        /**
         * The socket connects to the room for the chat between sub and with, authenticated with a
         * Google ID token for sub.
         */
        private val ws: WebSocket = OkHttpClient().newWebSocket(
            Request.Builder().url(server.url + "chat/room/${chatId(sub, with)}/connect")
                .header("Authorization", "Bearer " + googleIdToken("$sub@example.org", sub)).build(), this)

        init {
            // Construction blocks until the server's history frame arrives, so a Party returned to
            // the test already has a joined, working socket.
            composeRule.waitUntil(15_000) { has("history") }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Every text frame is parsed as a JSON object and appended.
            frames += JsonParser.parseString(text).asJsonObject
        }

        fun send(json: String) = ws.send(json)

        /**
         * Matches any kept frame whose type field equals type and that also passes test, which
         * accepts everything by default.
         */
        fun has(type: String, test: (JsonObject) -> Boolean = { true }) = frames.any { it["type"].asString == type && test(it) }

        /** Waits, while the app's main looper runs, until a frame of [type] has come. */
        fun received(type: String, test: (JsonObject) -> Boolean = { true }) = composeRule.waitUntil(15_000) {
            // Idling the main looper on each poll lets the app's main-thread work run, such as
            // sending a read receipt, while the test waits for its effect on the socket.
            ShadowLooper.idleMainLooper()
            has(type, test)
        }

        /** Types until the app shows it: then the app's own socket on the chat is open. */
        fun typingShows() {
            val typing = label(R.string.chat_typing_indicator)
            var sentAt = 0L
            composeRule.waitUntil(15_000) {
                // A typing frame is sent again at most every 500 ms, because frames sent before
                // the app's own socket joined are not shown. Because sentAt starts at 0, the first
                // poll sends at once.
                if (System.currentTimeMillis() - sentAt > 500) sentAt = System.currentTimeMillis().also { send("""{"type": "typing", "isTyping": true}""") }
                composeRule.onAllNodesWithText(typing).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    /**
     * Reads text from the nested message object of a message frame.
     */
    private fun JsonObject.messageText() = getAsJsonObject("message")["text"].asString

    private fun JsonObject.messageType() = getAsJsonObject("message")["type"].asString

    /** What the other party's app sends: uploads [data] as `<sub>@example.org` to [path]; returns its publicId. */
    private fun upload(sub: String, path: String, name: String, type: String, data: ByteArray): String {
        // A single form part named file carries the bytes with the given media type.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name, data.toRequestBody(type.toMediaType())).build()
        // The request is made as sub, and the publicId from the server's JSON response is what the
        // later send call refers to.
        return JsonParser.parseString(StandInHost.call(server, "POST", path, sub, body)).asJsonObject["publicId"].asString
    }

    /**
     * Encodes a blank 64 by 48 RGB image as PNG bytes.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun chatListFiltersSearchesPinsAndDeletes() {
        // Bo's message to ava is unread for her, hence the "1" badge. Her own message to cy is
        // shown through the chat_list_last_message_me format, with its %1$s placeholder filled in.
        chatTab("ava", "bo", "cy", extra = """, "messages": [${message("bo", "ava", "Lunch at noon?")}, ${message("ava", "cy", "Bring the maps")}]""")
        shows("bo_n", "Lunch at noon?", "1", "cy_n", label(R.string.chat_list_last_message_me).replace("%1\$s", "Bring the maps"))

        // The unread filter keeps only bo's chat; cy's chat ends with ava's own message.
        tap(label(R.string.chat_list_filter_unread))
        gone("cy_n")
        shows("bo_n")

        tap(label(R.string.chat_list_filter_chats))
        val more = label(R.string.chat_list_more_actions)
        // Finds the more-actions button inside the row that shows the given name, since every row
        // has one.
        fun menu(name: String) = composeRule.onNode(hasContentDescription(more) and hasAnyAncestor(hasText(name))).performClick()
        menu("cy_n")
        tap(label(R.string.chat_list_pin))
        // Pinning cy and then filtering by pinned hides bo; unpinning cy inside that filter leaves
        // the empty-pinned text.
        tap(label(R.string.chat_list_filter_pinned))
        gone("bo_n")
        menu("cy_n")
        tap(label(R.string.chat_list_unpin))
        shows(label(R.string.chat_list_empty_pinned))

        tap(label(R.string.chat_list_filter_chats))
        // The search field is the only node with a set-text action on the list screen.
        composeRule.onNode(hasSetTextAction()).performTextInput("maps")
        shows("Bring the maps")
        composeRule.onNode(hasSetTextAction()).performTextClearance()

        menu("bo_n")
        tap(label(R.string.chat_list_delete))
        shows(label(R.string.chat_list_delete_title))
        tap(label(R.string.chat_list_confirm))
        gone("bo_n")
        // Asks the server through the app's own API, so the delete is shown to have reached the
        // server and not only the UI.
        val kept = runBlocking { composeRule.activity.chatRepository.api.getChatList() }.chats
        assertEquals(listOf("cy_n"), kept.map { it.otherUsername })
    }

    @Test
    fun openingAChatLoadsItsPagesShowsLiveMessagesAndTypingAndMarksItSeen() {
        // Sixty messages from eve, m1 the oldest and m60 the newest; opening the chat shows the
        // newest.
        val history = (1..60).joinToString { message("eve", "dan", "m$it") }
        chatTab("dan", "eve", extra = """, "messages": [$history]""")
        val eve = Party("eve", "dan")
        tap("eve_n")
        shows("m60")
        // A read frame naming dan's uid shows that opening the chat marked it seen.
        eve.received("read") { it["uid"].asString == "fb_dan" }
        eve.typingShows()
        eve.send("""{"type": "message", "text": "Still there?"}""")
        shows("Still there?")

        val list = composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // m11 and then m1 lie beyond what opening the chat first shows, so reaching them needs
        // older pages to load. Scrolling is retried until the node exists.
        for (text in listOf("m11", "m1")) composeRule.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
    }

    @Test
    fun aSentTextShowsAndReachesTheOtherPartyAnEmptyOneIsNotSent() {
        chatTab("fay", "gil")
        val gil = Party("gil", "fay")
        tap("gil_n")
        val field = composeRule.onNode(hasSetTextAction())
        field.performTextInput("   ")
        // Whitespace-only input leaves the send button disabled.
        composeRule.onNode(hasContentDescription(label(R.string.chat_send))).assertIsNotEnabled()

        field.performTextReplacement("See you at eight")
        tapIcon(label(R.string.chat_send))
        shows("See you at eight")
        gil.received("message") { it.messageText() == "See you at eight" }
        // Exactly one message frame proves the text was sent once and the whitespace never was.
        assertEquals(1, gil.frames.count { it["type"].asString == "message" })

        // Its bubble gives the sent message's haptic tap (15 ms), once: shown again, it gives none.
        val vibrator = shadowOf(composeRule.activity.getSystemService(Vibrator::class.java))
        // Waits for the 15 ms buzz, then reset clears the shadow so any later vibration would show
        // up.
        composeRule.waitUntil(15_000) { vibrator.milliseconds == 15L }
        ShadowVibrator.reset()
        // Back is pressed on the UI thread through the dispatcher, which returns to the chat list.
        composeRule.activity.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        tap("gil_n")
        shows("See you at eight")
        composeRule.waitForIdle()
        assertEquals(0L, vibrator.milliseconds)
    }

    @Test
    @Config(shadows = [RecordingMediaRecorder::class])
    fun aReceivedVoiceMessagePlaysOnceAndARecordedOneIsSent() {
        chatTab("hal", "ida")
        val ida = Party("ida", "hal")
        // A 512-byte clip of the byte values 0 to 255, repeated.
        val clip = upload("ida", "chat/voice/upload", "voice.m4a", "audio/mp4", ByteArray(512) { it.toByte() })
        // durationSec 3 is what the bubble renders as "0:03".
        StandInHost.post(server, "chat/voice/send", "ida", """{"chatId": "${chatId("hal", "ida")}", "publicId": "$clip", "durationSec": 3}""")
        // Robolectric's MediaPlayer is the device's player: the downloaded clip plays for one second of its clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        tap("ida_n")
        shows("0:03")
        tapIcon(label(R.string.chat_play))
        val expired = label(R.string.chat_voice_expired)
        composeRule.waitUntil(15_000) {
            // Each poll moves the main looper clock on by 500 ms, so the one-second clip reaches
            // its end and the bubble turns expired.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            composeRule.onAllNodesWithText(expired).fetchSemanticsNodes().isNotEmpty()
        }
        // The app reports the play to the other party with a voice_heard frame.
        ida.received("voice_heard")
        // Listen-once: the heard message has no play control any more.
        assertEquals(0, composeRule.onAllNodes(hasContentDescription(label(R.string.chat_play))).fetchSemanticsNodes().size)

        // Granted before tapping record, so the app can start the recorder.
        shadowOf(composeRule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tapIcon(label(R.string.chat_record))
        // Matched as a substring because the recording text is not required to be the whole label.
        waitFor(hasText(label(R.string.chat_recording_text), substring = true))
        // Sending while recording stops the recorder, and the shadow then writes the clip that
        // gets uploaded.
        tapIcon(label(R.string.chat_send))
        ida.received("message") { it.messageType() == "voice" }
        // The message just sent shows a play control again, unlike the received one that was
        // heard.
        waitFor(hasContentDescription(label(R.string.chat_play)))
    }

    @Test
    fun aReceivedPhotoIsViewedOnceAndAPickedOneIsSent() {
        chatTab("jo", "kai")
        val kai = Party("kai", "jo")
        val photo = upload("kai", "chat/photo/upload", "photo.png", "image/png", png())
        StandInHost.post(server, "chat/photo/send", "kai", """{"chatId": "${chatId("jo", "kai")}", "publicId": "$photo"}""")
        tap("kai_n")
        // Opening the photo once turns its bubble into the expired state after the viewer is
        // closed.
        tap(label(R.string.chat_photo_tap_to_view))
        waitFor(hasContentDescription(label(R.string.chat_photo_preview)))
        tapIcon("Close")
        shows(label(R.string.chat_photo_expired))

        // The system's photo picker, answered with a picture the test made.
        tapIcon(label(R.string.chat_send_photo))
        val activity = shadowOf(composeRule.activity)
        val picked = File(composeRule.activity.cacheDir, "picked.png").apply { writeBytes(png()) }
        // The activity that was started for a result is the picker; answering it with a file Uri
        // to a picture written to the cache directory stands for the user's choice.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shows(label(R.string.chat_photo_sent))
        kai.received("message") { it.messageType() == "photo" }
    }

    @Test
    fun aTokenBalanceFrameOnTheOpenChatUpdatesTheWalletBalance() {
        chatTab("lou", "max")
        tap(label(R.string.nav_wallet))
        // The seeded balance of 20 is shown with two decimals.
        shows("20.00 USDT")
        tap(label(R.string.nav_chat))
        val max = Party("max", "lou")
        tap("max_n")
        // Makes sure the app's socket on the chat is open before the balance changes.
        max.typingShows()
        // Changes lou's balance on the server while the chat is open. The test then expects the
        // wallet to show it without lou doing anything else.
        server.seed("""{"accounts": [{"email": "lou@example.org", "balance": 35}]}""")
        composeRule.activity.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        tap(label(R.string.nav_wallet))
        shows("35.00 USDT")
    }

    @Test
    fun aChatWithSomeoneNoLongerAFriendIsClosed() {
        // No friendship is seeded, but a message exists, so the chat is listed yet closed.
        chatTab("ned", "oli", friends = false, extra = """, "messages": [${message("oli", "ned", "Bye for now")}]""")
        tap("oli_n")
        shows("Bye for now", label(R.string.chat_closed_not_friends))
        // A closed chat offers no text field at all.
        assertEquals(0, composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }
}

/** The device's recorder: Robolectric's MediaRecorder, which here also leaves an encoded clip in its output file. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        // Robolectric's recorder state is updated first; the 512 bytes then give the recorded file
        // content for the app to upload.
        super.stop()
        File(outputPath).writeBytes(ByteArray(512) { it.toByte() })
    }
}
