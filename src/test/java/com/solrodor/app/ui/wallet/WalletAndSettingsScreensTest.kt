package com.solrodor.app.ui.wallet

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.ViewModelProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.auth.AuthState
import com.solrodor.app.auth.FirebaseAuthViewModel
import com.solrodor.app.ui.settings.SessionsScreen
import com.solrodor.app.ui.settings.SettingsScreen
import com.solrodor.app.ui.theme.MirrorTheme
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class WalletAndSettingsScreensTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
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

    private fun text(id: Int) = composeRule.activity.getString(id)

    /** Signs the seeded account in through the app's own view model, then shows the screen. */
    private fun signedIn(content: @Composable () -> Unit) {
        val activity = composeRule.activity
        StandInHost.hostStart(activity)
        val auth = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        auth.signInWithGoogle(StandInHost.googleIdToken("ana", "ana@example.org", "Ana"))
        val deadline = System.currentTimeMillis() + 10_000
        while (auth.authState.value == AuthState.Loading && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("${auth.authState.value}", auth.authState.value is AuthState.Success)
        // MainActivity shows its own screens in activity_main's ComposeView; the test replaces them.
        activity.findViewById<ComposeView>(R.id.compose_view)!!.setContent { MirrorTheme { content() } }
    }

    private fun waitForText(value: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun walletShowsTheSeededBalance() {
        signedIn { WalletScreen(viewModel = hiltViewModel(), onNavigate = {}) }
        waitForText("123.45 USDT")
        composeRule.onNodeWithText(text(R.string.wallet_balance_label)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_deposit)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_withdraw)).assertExists()
        composeRule.onNodeWithText(text(R.string.wallet_latest_transactions)).assertExists()
    }

    @Test
    fun settingsShowsItsSectionsAndTheUpdateSheet() {
        signedIn { SettingsScreen(viewModel = hiltViewModel(), onBack = {}, onActiveSessions = {}, onLogout = {}, onDeleteAccount = {}) }
        // The update check asks for a validated network, as a real device reports it.
        val connectivity = composeRule.activity.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

        composeRule.onNodeWithText(text(R.string.settings_title)).assertExists()
        waitForText(text(R.string.settings_hide_birthday))
        composeRule.onNodeWithText(text(R.string.settings_active_sessions)).assertExists()
        composeRule.onNodeWithText(text(R.string.settings_check_update)).performScrollTo().performClick()
        waitForText(text(R.string.update_available_title))
        composeRule.onNodeWithText("Faster wallet").assertExists()
        composeRule.onNodeWithText(text(R.string.update_download)).assertExists()
    }

    @Test
    fun sessionsListsThisDevice() {
        signedIn { SessionsScreen(viewModel = hiltViewModel(), onBack = {}) }
        waitForText("This device")
        composeRule.onNodeWithText(text(R.string.settings_active_sessions)).assertExists()
    }
}
