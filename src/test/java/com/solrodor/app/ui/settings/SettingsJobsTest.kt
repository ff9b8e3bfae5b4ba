/*
 * Drives the whole app through MainActivity under Robolectric to check the rest of Settings end to
 * end: deleting the account, switching language, and opening outside pages. One server from
 * StandInHost serves the whole class and is seeded inside each test, so each test signs in with
 * its own address. Each test reaches Settings through the Profile tab and clicks by visible label
 * text resolved from resources, so the labels follow the app's current locale. Helpers wait up to
 * 15 seconds for text before asserting. One test instead reads the resource XML directly and
 * checks every translation against the default strings.
 */
package com.solrodor.app.ui.settings

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.os.LocaleListCompat
import com.solrodor.app.MainActivity
import com.solrodor.app.R
import com.solrodor.app.StandInHost
import com.solrodor.app.utils.WebLinks
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.w3c.dom.Element
import standin.server.StandInServer

/** The rest of Settings, reached through the Profile tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    companion object {
        /**
         * Shared by every test in the class; it is lateinit because it is assigned only in
         * startServer, which JUnit runs once before any test.
         */
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
        }

        /**
         * Runs once, after every test of the class has finished.
         */
        @AfterClass
        @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    /**
     * Launches MainActivity before each test and gives access to both the activity and its Compose
     * tree.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves a string resource with format arguments through the activity, so the text matches
     * what the running app displays; for example, label(R.string.delete_account_balance_warning,
     * "12.50") fills the warning's placeholder.
     */
    private fun label(id: Int, vararg args: Any) = composeRule.activity.getString(id, *args)

    private fun shows(text: String) {
        // Polls for up to 15 000 ms until at least one node carries exactly this text, so the
        // assertion does not run before the screen has shown it.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        // Only the first match is checked, because the same text may appear in several nodes.
        composeRule.onAllNodesWithText(text).onFirst().assertIsDisplayed()
    }

    /**
     * Scrolls first so that rows below the visible part of a scrolling list can be clicked;
     * onNodeWithText fails if no node or more than one node matches.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    private fun tab(id: Int) {
        shows(label(id))
        // Also requiring a click action picks the clickable tab rather than another node showing
        // the same label.
        composeRule.onNode(hasText(label(id)) and hasClickAction()).performClick()
    }

    /** Signs `<sub>@example.org` in with [balance] USDT; the app shows its signed-in start. */
    private fun signIn(sub: String, balance: Double = 0.0) {
        // The balance is put into the JSON as it stands, so 12.5 becomes "balance": 12.5; the
        // username is the sub with a _u suffix, so zed gives zed_u.
        server.seed("""{"accounts": [{"email": "$sub@example.org", "username": "${sub}_u", "balance": $balance}]}""")
        StandInHost.signIn(composeRule.activity, sub)
        StandInHost.showApp(composeRule.activity)
    }

    private fun openSettings() {
        tab(R.string.nav_profile)
        val settings = hasContentDescription(label(R.string.profile_settings))
        // Settings is found by its content description rather than by text, so this waits
        // separately for that node before clicking it.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(settings).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(settings).performClick()
        shows(label(R.string.settings_title))
    }

    /** The pages the app asked the system to open (ACTION_VIEW; the browser is the host's). */
    private fun openedPages() = generateSequence { shadowOf(composeRule.activity).nextStartedActivity }
        .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString }.toList()

    @Test
    fun deletingTheAccountTakesDELETEWarnsOfTheBalanceAndASecondSignInMakesANewAccount() {
        // Seeds 12.5 USDT, which both the wallet tab and the warning show as 12.50.
        signIn("zed", 12.5)
        // The wallet tab loads the balance that the delete dialog warns of.
        tab(R.string.nav_wallet)
        shows("12.50 USDT")
        openSettings()
        click(label(R.string.settings_delete_account_button))
        shows(label(R.string.delete_account_balance_warning, "12.50"))
        val field = composeRule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // The confirm button has the same label as the Settings button that opened the dialog, so
        // the match is limited to nodes inside the dialog.
        val confirm = composeRule.onNode(hasText(label(R.string.settings_delete_account_button)) and hasAnyAncestor(isDialog()))
        field.performTextInput("delete")
        // A lower-case "delete" keeps the button disabled; only the exact word "DELETE" enables
        // it.
        confirm.assertIsNotEnabled()
        // Replacement is used instead of more input, because appending would leave "deleteDELETE"
        // in the field.
        field.performTextReplacement("DELETE")
        confirm.assertIsEnabled().performClick()

        // Back at login; the same Google account now makes a new one, which sets up its profile.
        shows(label(R.string.login_continue_google))
        composeRule.onNodeWithText(label(R.string.login_continue_google)).performClick()
        composeRule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("zed@example.org")
        composeRule.onNodeWithText("Continue").performClick()
        // Reaching profile setup instead of the signed-in start shows that the server created a
        // new account.
        shows(label(R.string.setup_profile_title))
    }

    @Test
    fun aChosenLanguageBecomesTheAppsLocale() {
        signIn("lou")
        openSettings()
        click(label(R.string.settings_language))
        click("Français")
        // After Français is picked, the app-wide locale list holds exactly "fr".
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The app's links now ask for its pages in French.
        click(label(R.string.settings_terms))
        // openedPages drains the queue of started activities, so it sees only the intents raised
        // since the last drain; here that is the terms link with lang=fr.
        assertEquals(listOf("https://site.example/terms/?lang=fr"), openedPages())
        // As the host does on a device: the app's configuration takes the chosen locale and the activity is recreated.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags())
        composeRule.activityRule.scenario.recreate()
        openSettings()
        // After recreation, the Settings title comes from the French resources.
        shows("Paramètres")
        listOf("Langue", "Conditions d'utilisation").forEach { composeRule.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
        // Resets the process-wide application locale to an empty list, so later tests in the same
        // process do not start in French.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /** A translation that names a string values/ lacks, or changes its format placeholders, crashes the screen showing it. */
    @Test
    fun everyTranslatedStringIsOneOfValuesWithTheSamePlaceholders() {
        // Matches format specifiers with an optional argument index, flags, width and precision,
        // followed by a conversion letter, such as %1$s, %d and %.2f.
        val placeholder = Regex("%(\\d+\\$)?[-#+ 0,(]*\\d*(\\.\\d+)?[a-zA-Z]")
        // Name (a plural's for its items) to the placeholders of each text under it.
        fun placeholders(dir: File) = listOf("strings.xml", "plurals.xml").map { File(dir, it) }.filter { it.exists() }.flatMap { file ->
            val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("*")
            (0 until nodes.length).map { nodes.item(it) as Element }.filter { it.tagName == "string" || it.parentNode.nodeName == "plurals" }
                .map { e -> (if (e.tagName == "string") e else e.parentNode as Element).getAttribute("name") to
                    placeholder.findAll(e.textContent).map { it.value }.toList() }
        }
        // The path is relative to the working directory, which must be the module root for these
        // files to be found.
        val res = File("src/main/res")
        // toMap keeps the last pair for each name, so a plural's English reference is the
        // placeholder list of its last item, and every translated item is compared with that list.
        val english = placeholders(File(res, "values")).toMap()
        // Every folder whose name starts with values- counts here; listFiles returns null if the
        // directory is missing, and the !! turns that into a failure.
        val translations = res.listFiles { dir -> dir.name.startsWith("values-") }!!
        // The default values folder covers one supported language, so N supported languages need
        // N-1 such folders; for example, 5 languages need 4 folders.
        assertEquals(WebLinks.SUPPORTED_LANGUAGES.size - 1, translations.size)
        // The lists are compared in order, so "%1$s %2$d" in English against "%2$d %1$s" in a
        // translation fails; a name that English lacks gives null and fails as well.
        translations.forEach { dir ->
            placeholders(dir).forEach { (name, found) -> assertEquals("${dir.name}: $name", english[name], found) }
        }
    }

    @Test
    fun termsPrivacySupportAndTheWebsiteOpenTheirPages() {
        // Seeds version 2.0.0 with code 2 as the latest release, for the update check.
        server.seed("""{"version": {"latestVersionCode": 2, "latestVersionName": "2.0.0"}}""")
        signIn("lin")
        openSettings()
        // Each click starts a view intent; the intents queue up until openedPages reads them at
        // the end.
        listOf(R.string.settings_terms, R.string.settings_privacy, R.string.settings_support).forEach { click(label(it)) }
        // The website is the update sheet's download link; the update check asks for a validated network.
        val connectivity = composeRule.activity.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Ties the capabilities to the network handle that the manager currently reports as
        // active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        click(label(R.string.settings_check_update))
        shows(label(R.string.update_download))
        // The download link on the update sheet is the fourth page expected below.
        composeRule.onNodeWithText(label(R.string.update_download)).performClick()

        // The comparison is made as sets, so the order of the clicks and any page opened twice do
        // not matter.
        val context = composeRule.activity
        assertEquals(setOf(WebLinks.getTermsUrl(context), WebLinks.getPrivacyUrl(context), WebLinks.getSupportUrl(context),
            WebLinks.getDownloadUrl(context)), openedPages().toSet())
    }
}
