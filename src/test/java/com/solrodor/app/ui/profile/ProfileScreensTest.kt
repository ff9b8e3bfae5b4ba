package com.solrodor.app.ui.profile

import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.auth.AuthState
import com.solrodor.app.auth.FirebaseAuthViewModel
import com.solrodor.app.ui.friends.FriendsListScreen
import com.solrodor.app.ui.moments.MomentsGridScreen
import com.solrodor.app.ui.search.SearchScreen
import com.solrodor.app.ui.theme.MirrorTheme
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Each profile-side screen opens in the app's activity with its real view model and shows its own labels. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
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

        private const val SEED = """{
            "accounts": [
                {"email": "ana@example.org", "name": "Ana", "username": "ana_m", "bio": "Sea and stone", "birthday": "1995-04-02"},
                {"email": "bob@example.org", "name": "Bob", "username": "bob_k"},
                {"email": "cy@example.org", "name": "Cy", "username": "cy_z"}],
            "friendships": [{"a": "ana@example.org", "b": "bob@example.org", "daysAgo": 5}],
            "requests": [{"from": "cy@example.org", "to": "ana@example.org"}],
            "posts": [{"author": "ana@example.org", "text": "First light over the harbour", "hoursAgo": 2}]}"""
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun label(id: Int) = composeRule.activity.getString(id)

    private fun shows(vararg texts: String) = texts.forEach { text ->
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    /** Scrolls the screen's list until [texts] come into view (the list loads them from the server). */
    private fun scrollTo(vararg texts: String) = texts.forEach { text ->
        val list = composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        composeRule.waitUntil(10_000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    @Test
    fun eachScreenShowsItsLabelsAndData() {
        val activity = composeRule.activity
        StandInHost.hostStart(activity)
        server.seed(SEED)
        val auth = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        auth.signInWithGoogle(StandInHost.googleIdToken("ana", "ana@example.org", "Ana"))
        val deadline = System.currentTimeMillis() + 10_000
        while (auth.authState.value !is AuthState.Success && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        var screen by mutableStateOf("profile")
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        composeRule.activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent {
            MirrorTheme {
                when (screen) {
                    "profile" -> ProfileScreen(
                        viewModel = hiltViewModel(), onNavigate = {}, onEditProfile = {}, onSettings = {}, onNotifications = {},
                        onGiftsClick = {}, onFriendsClick = {}, onRequestsClick = {}, onUserClick = {}, onMomentClick = { _, _ -> })
                    "edit" -> EditProfileScreen(hiltViewModel(), "ana_m", "Sea and stone", "", "1995-04-02", null, onBack = {})
                    "setup" -> SetupProfileScreen(hiltViewModel(), onComplete = {})
                    "gifts" -> GiftListScreen(hiltViewModel(), onBack = {}, onClaimSuccess = {})
                    "claim" -> GiftClaimScreen(hiltViewModel(), onBack = {})
                    "requests" -> MessageRequestsScreen(hiltViewModel(), onBack = {}, onConfirm = {}, onReject = {}, onOpenProfile = {})
                    "notifications" -> NotificationsScreen(hiltViewModel(), onNavigate = {}, onBack = {}, onNotificationClick = {}, onUserClick = {})
                    "friends" -> FriendsListScreen(hiltViewModel(), onBack = {}, onUserClick = {}, onMomentClick = { _, _ -> }, onChatNavigate = { _, _ -> })
                    "search" -> SearchScreen(hiltViewModel(), onNavigate = {}, onUserClick = {}, onMomentClick = { _, _ -> })
                    "moments" -> MomentsGridScreen(hiltViewModel(), onMomentClick = { _, _ -> }, onBack = {})
                }
            }
        }
        shows(label(R.string.profile_title), "ana_m", "Sea and stone")
        scrollTo(label(R.string.profile_stat_friends), label(R.string.gift_history_received), label(R.string.profile_my_posts), "First light over the harbour")

        screen = "edit"
        shows(label(R.string.edit_profile_title), label(R.string.edit_profile_username_label), "ana_m")
        screen = "setup"
        shows(label(R.string.setup_profile_title), label(R.string.setup_profile_subtitle))
        screen = "gifts"
        shows(label(R.string.gift_list_title), label(R.string.gift_list_empty))
        screen = "claim"
        shows("Gift Claimed")
        screen = "requests"
        shows(label(R.string.message_requests_title), "cy_z", label(R.string.message_requests_confirm))
        screen = "notifications"
        shows(label(R.string.nav_notifications), label(R.string.notification_message_request))
        screen = "friends"
        shows(label(R.string.friends_title), "bob_k")
        screen = "search"
        shows(label(R.string.nav_search), label(R.string.search_placeholder))
        composeRule.onNode(hasSetTextAction()).performTextInput("cy")
        shows("cy_z")
        screen = "moments"
        shows("Moments")
    }
}
