/*
 * Renders single screens (wallet, settings and sessions) inside MainActivity under Robolectric and
 * drives them against one server that StandInHost starts for the whole class. Each test signs an
 * account in, then replaces the activity's Compose content with only the screen under test,
 * wrapped in MirrorTheme, whose view model comes from hiltViewModel. Checks go through the UI by
 * waiting up to 15 seconds for text, and several tests then confirm the outcome by calling the
 * app's API directly through profileRepository. Accounts seeded per test start with 400 USDT; the
 * class-wide account ana starts with 123.45.
 */
package com.solrodor.app.ui.wallet

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.ui.settings.SessionsScreen
import com.solrodor.app.ui.settings.SettingsScreen
import com.solrodor.app.ui.theme.MirrorTheme
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.StandInServer
import standin.google.googleIdToken

@RunWith(RobolectricTestRunner::class)
class WalletAndSettingsScreensTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
            // Seeded once for the class: ana backs the tests that use the default sub, and the
            // version entry with English notes feeds the update sheet.
            server.seed(
                """{"accounts": [{"email": "ana@example.org", "name": "Ana", "username": "ana", "balance": 123.45}],
                "version": {"latestVersionCode": 2, "latestVersionName": "2.0.0", "notes": {"en": "Faster wallet"}}}"""
            )
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves a resource string through the activity, so it matches the text the screen displays.
     */
    private fun text(id: Int) = composeRule.activity.getString(id)

    /** Signs the seeded account in through the app's own view model, then shows the screen. */
    private fun signedIn(sub: String = "ana", content: @Composable () -> Unit) {
        val activity = composeRule.activity
        // Sign-in comes before setContent, so the screen's view model, created during composition,
        // is built after the session exists.
        StandInHost.signIn(activity, sub)
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent { MirrorTheme { content() } }
    }

    /**
     * Returns once any node carries exactly this text, and fails after 15 000 ms.
     */
    private fun waitForText(value: String) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun walletShowsTheSeededBalance() {
        signedIn { WalletScreen(viewModel = hiltViewModel(), onNavigate = {}) }
        // The seeded 123.45 appears with two decimals and the USDT suffix.
        waitForText("123.45 USDT")
        composeRule.onNodeWithText(text(R.string.wallet_balance_label)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_deposit)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_withdraw)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_latest_transactions)).assertExists()
    }

    @Test
    fun settingsShowsItsSectionsAndTheUpdateSheet() {
        // The navigation callbacks are no-ops, because leaving the screen is not under test.
        signedIn { SettingsScreen(viewModel = hiltViewModel(), onBack = {}, onActiveSessions = {}, onLogout = {}, onDeleteAccount = {}) }
        // The update check asks for a validated network, as a real device reports it.
        val connectivity = composeRule.activity.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Ties the capability set to the activeNetwork handle, so any lookup of the active
        // network's capabilities sees both of them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

        composeRule.onNodeWithText(text(R.string.settings_title)).assertExists()
        // Waiting on the hide-birthday row gives the settings time to appear before the remaining
        // checks.
        waitForText(text(R.string.settings_hide_birthday))
        composeRule.onNodeWithText(text(R.string.settings_active_sessions)).assertExists()
        composeRule.onNodeWithText(text(R.string.settings_check_update)).performScrollTo().performClick()
        waitForText(text(R.string.update_available_title))
        // The English note from the class seed must appear on the update sheet.
        composeRule.onNodeWithText("Faster wallet").assertExists()
        composeRule.onNodeWithText(text(R.string.update_download)).assertExists()
    }

    @Test
    fun sessionsListsThisDevice() {
        signedIn { SessionsScreen(viewModel = hiltViewModel(), onBack = {}) }
        // The current sign-in's own session is listed as "This device".
        waitForText("This device")
        composeRule.onNodeWithText(text(R.string.settings_active_sessions)).assertExists()
    }

    private fun click(value: String) = composeRule.onNodeWithText(value).performScrollTo().performClick()

    /**
     * Finds an editable field by its label text, so input and replacement go to that field only.
     */
    private fun field(label: Int) = composeRule.onNode(hasSetTextAction() and hasText(text(label)))

    /**
     * extra is inserted after the accounts array inside the same JSON object, so it must start
     * with a comma, as the deposit test's chainTransfers does.
     */
    private fun seed(sub: String, extra: String = "") =
        server.seed("""{"accounts": [{"email": "$sub@example.org", "name": "$sub", "username": "$sub", "balance": 400}]$extra}""")

    @Test
    fun withdrawalDebitsTheBalanceAndListsItAndRefusesAnAmountOverTheLimit() {
        seed("wes")
        signedIn("wes") { WalletScreen(viewModel = hiltViewModel(), onNavigate = {}) }
        waitForText("400.00 USDT")
        click(text(R.string.wallet_withdraw))
        // The recipient is "0x" followed by 40 hex digits.
        field(R.string.wallet_withdraw_recipient_label).performTextInput("0x" + "ab".repeat(20))
        // 301 is one above the limit that the error message names (300), so the send is refused
        // and the balance stays at 400.
        field(R.string.wallet_withdraw_amount_label).performTextInput("301")
        click(text(R.string.wallet_withdraw_send_button))
        waitForText(composeRule.activity.getString(R.string.wallet_withdraw_error_max_amount, "300"))
        // 60 is within the limit, and 400 - 60 leaves 340.00 USDT.
        field(R.string.wallet_withdraw_amount_label).performTextReplacement("60")
        click(text(R.string.wallet_withdraw_send_button))
        waitForText("340.00 USDT")
        // The sheet closes after its message; the list shows the withdrawal once pulled to refresh.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text(R.string.wallet_withdraw_title)).fetchSemanticsNodes().isEmpty() }
        // A downward swipe on the scrollable list pulls it to refresh.
        composeRule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        // The transaction type label is matched in upper case, the form in which the list shows
        // it.
        waitForText(text(R.string.wallet_transaction_withdraw).uppercase())
        // Reads the balance from the server itself; the 0.001 delta allows for floating-point
        // rounding around 340.0.
        assertEquals(340.0, runBlocking { composeRule.activity.profileRepository.api.getWalletInfo() }.body()!!.balanceUSDT, 0.001)
    }

    @Test
    fun depositOfATransferFromTheVerifiedAddressCreditsTheBalance() {
        // A hash of "0x" followed by 64 hex digits; the same value is seeded as a chain transfer
        // of 25.
        val hash = "0x" + "5d".repeat(32)
        seed("dex", """, "chainTransfers": [{"txHash": "$hash", "amount": 25}]""")
        signedIn("dex") { WalletScreen(viewModel = hiltViewModel(), onNavigate = {}) }
        waitForText("400.00 USDT")
        click(text(R.string.wallet_deposit))
        waitForText(text(R.string.wallet_deposit_get_challenge))
        field(R.string.wallet_deposit_sender_address_label).performTextInput("0x" + "cd".repeat(20))
        click(text(R.string.wallet_deposit_get_challenge))
        // No wallet signs here: the stand-in accepts the challenge text itself as its signature.
        val challenge = hasText("Nonce:", substring = true) and !hasSetTextAction()
        // The matcher excludes editable fields, so only the displayed challenge can match, not the
        // signature field.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(challenge).fetchSemanticsNodes().isNotEmpty() }
        // The Text property is a list of annotated strings; joining them with no separator gives
        // the whole challenge as one string.
        val message = composeRule.onNode(challenge).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("")
        field(R.string.wallet_deposit_signature_label).performTextInput(message)
        click(text(R.string.wallet_deposit_verify_address))
        // Once verified, the sheet no longer asks for it.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text(R.string.wallet_deposit_verify_address)).fetchSemanticsNodes().isEmpty() }
        // Once the address is verified, the hash of the seeded transfer is entered.
        field(R.string.wallet_deposit_tx_hash_label).performTextInput(hash)
        click(text(R.string.wallet_deposit_verify_button))
        // 400 plus the seeded 25 gives 425.00 USDT.
        waitForText("425.00 USDT")
    }

    @Test
    fun aPrivacySwitchIsKeptByTheServer() {
        seed("sue")
        signedIn("sue") { SettingsScreen(viewModel = hiltViewModel(), onBack = {}, onActiveSessions = {}, onLogout = {}, onDeleteAccount = {}) }
        waitForText(text(R.string.settings_hide_birthday))
        // The first switch is "hide birthday".
        composeRule.onAllNodes(isToggleable())[0].assertIsOff().performClick()
        // assertIsOn throws while the switch is still off; runCatching turns that into false, so
        // waitUntil keeps polling.
        composeRule.waitUntil(15_000) { runCatching { composeRule.onAllNodes(isToggleable())[0].assertIsOn() }.isSuccess }
        // Fetches the settings from the server, so the check covers the stored value and not only
        // the switch on screen.
        assertEquals(true, runBlocking { composeRule.activity.profileRepository.api.getSettings() }.body()!!.hideBirthday)
    }

    @Test
    fun anotherDevicesSessionIsLoggedOut() {
        seed("ray")
        // Creates a second session for ray through the auth endpoint, with device tablet-2 and
        // platform "tablet", before the app signs in.
        StandInHost.post(server, "auth/google", "ray",
            """{"idToken": "${googleIdToken("ray@example.org", "ray")}", "deviceId": "tablet-2", "platform": "tablet"}""")
        signedIn("ray") { SessionsScreen(viewModel = hiltViewModel(), onBack = {}) }
        // The other session is listed by its platform name.
        waitForText("tablet")
        // onNode requires exactly one node with this description, so only one row in the list
        // offers a log-out button.
        composeRule.onNode(hasContentDescription("Log out")).performClick()
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText("tablet").fetchSemanticsNodes().isEmpty() }
        // Of the two sessions, only the app's own remains.
        assertEquals(1, runBlocking { composeRule.activity.profileRepository.api.getSessionsList() }.body()!!.sessions.size)
    }
}
