/*
 * Drives MainActivity end to end under Robolectric against one StandInServer per class, clearing
 * the stored sign-in before each test. The helpers wait on Compose semantics: shows() polls for
 * text and then asserts it is displayed, clickWhenEnabled() polls until a node is enabled, and
 * signIn() goes through the login button and the account dialog. The first test covers a new
 * account's profile setup, a relaunch that stays signed in, and logout through Settings. The
 * second covers a seeded account, a push intent that opens Message requests, recreation, back
 * navigation and a logout event.
 */
package com.solrodor.app

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.auth.AuthEvent
import com.solrodor.app.data.local.PreferenceStorage
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import standin.server.StandInServer

/** The start, from MainActivity against the stand-in server: login, setup, Home, restart, logout, pushes. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        private lateinit var server: StandInServer

        /**
         * Started before any test so the server URL property is set before Robolectric creates the
         * application.
         */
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
     * The empty rule launches nothing itself; it attaches to whichever activity ActivityScenario
     * starts.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    private fun label(id: Int) = app.getString(id)

    private fun shows(vararg texts: String) = texts.forEach { text ->
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    /**
     * assertIsEnabled() throws while the node is disabled, so runCatching turns it into a
     * condition to poll for up to 10 s before scrolling to the node and clicking it.
     */
    private fun SemanticsNodeInteraction.clickWhenEnabled() {
        composeRule.waitUntil(10_000) { runCatching { assertIsEnabled() }.isSuccess }
        performScrollTo().performClick()
    }

    /** Signed in, the app starts on Home; Profile is its tab. */
    private fun openProfile() {
        // The Home placeholder text shows that Home has loaded before the Profile tab is tapped.
        shows(label(R.string.home_post_placeholder))
        composeRule.onAllNodesWithText(label(R.string.nav_profile)).onFirst().performClick()
    }

    @Before
    fun signedOut() {
        // Runs before each test, since each test gets a fresh application whose network, Firebase
        // and lifecycle host state must be set again.
        StandInHost.hostStart(app)
        // The DataStore of the stored sign-in is one per JVM; an earlier test's sign-in may be in it.
        runBlocking { PreferenceStorage(app).clearAuthData() }
    }

    /** Through the login screen and the stand-in account chooser. */
    private fun signIn(email: String) {
        composeRule.onNodeWithText(label(R.string.login_continue_google)).performClick()
        // Only text fields inside a dialog, which here means the account chooser. The first field
        // takes the email, and "Continue" is the chooser's literal button text.
        val fields = composeRule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        fields[0].performTextInput(email)
        composeRule.onNodeWithText("Continue").performClick()
    }

    @Test
    fun newAccountSetsUpItsProfileAndStaysSignedInUntilLogout() {
        val first = ActivityScenario.launch(MainActivity::class.java)
        shows(label(R.string.login_welcome))
        signIn("neo@example.org")

        shows(label(R.string.setup_profile_title))
        // The first editable field on the setup screen is taken as the username.
        val username = composeRule.onAllNodes(hasSetTextAction())[0]
        val complete = composeRule.onNodeWithText(label(R.string.setup_profile_complete_button))
        // The screen's own profile load can land after the form is filled and empty it: then it is filled again.
        composeRule.waitUntil(30_000) {
            // The form is refilled only while the field differs from the target, so repeated
            // passes of the wait do no harm. The wait ends once the complete button is enabled, or
            // fails after 30 s.
            if (username.fetchSemanticsNode().config[SemanticsProperties.EditableText].text != "neo_one") {
                username.performTextReplacement("neo_one")
                composeRule.onNodeWithText(label(R.string.profile_gender)).performScrollTo().performClick()
                shows(label(R.string.gender_female))
                composeRule.onNodeWithText(label(R.string.gender_female)).performClick()
                composeRule.onNode(hasClickAction() and hasAnyAncestor(hasText(label(R.string.profile_birthday)))).performScrollTo().performClick()
                (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                    updateDate(2000, 0, 15)
                    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                }
            }
            runCatching { complete.assertIsEnabled() }.isSuccess
        }
        complete.clickWhenEnabled()
        openProfile()
        shows(label(R.string.profile_title), "neo_one")
        // Closing destroys the activity, but the stored sign-in persists, so the next launch
        // starts on Home.
        first.close()

        // Started again: signed in, straight to Home, with the username the server keeps on Profile.
        val again = ActivityScenario.launch(MainActivity::class.java)
        openProfile()
        shows(label(R.string.profile_title), "neo_one")
        // Checks the server's copy through the API, not just what the screen shows.
        again.onActivity { assertEquals("neo_one", runBlocking { it.profileRepository.api.getProfile() }.body()!!.username) }

        composeRule.onNode(hasContentDescription(label(R.string.profile_settings))).performClick()
        composeRule.onNodeWithText(label(R.string.settings_logout_button)).performScrollTo().performClick()
        // The settings button and its confirm button share a label, and the dialog ancestor picks
        // the confirm one.
        composeRule.onNode(hasText(label(R.string.settings_logout_button)) and hasAnyAncestor(isDialog())).performClick()
        // Settings holds the logout back 1.2 s; Robolectric's clock moves only when told.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS)
        shows(label(R.string.login_continue_google))
        again.close()
    }

    @Test
    fun returningAccountGoesToHomeAPushOpensItsScreenALogoutReturnsToLogin() {
        // Two accounts, the first with a pending request from the second, which the pushed screen
        // below should list.
        server.seed("""{"accounts": [{"email": "ana@example.org", "name": "Ana", "username": "ana_m"},
            {"email": "cy@example.org", "name": "Cy", "username": "cy_z"}],
            "requests": [{"from": "cy@example.org", "to": "ana@example.org"}]}""")
        ActivityScenario.launch(MainActivity::class.java).use {
            shows(label(R.string.login_welcome))
            signIn("ana@example.org")
            openProfile()
            shows(label(R.string.profile_title), "ana_m")
        }

        // Carries the extras a tapped push would: its type and the sender's uid.
        val push = Intent(app, MainActivity::class.java).putExtra("type", "message_request").putExtra("fromUid", "fb_cy")
        ActivityScenario.launch<MainActivity>(push).use { scenario ->
            shows(label(R.string.message_requests_title), "cy_z")
            // Recreated (the screen turned), it keeps the one pushed screen above Home.
            scenario.recreate()
            shows(label(R.string.message_requests_title), "cy_z")
            // Back from the pushed screen lands on Home, which shows that screen sat above Home.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            shows(label(R.string.home_post_placeholder))
            // Emits the logout event directly, with no UI step, so the activity must react to the
            // bus alone.
            scenario.onActivity { it.authEventBus.tryEmit(AuthEvent.Logout) }
            shows(label(R.string.login_continue_google))
        }
    }
}
