package com.solrodor.app.auth

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.provider.FirebaseInitProvider
import com.solrodor.app.MainActivity
import java.util.Base64
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SignInSessionTest {
    companion object {
        private val server = StandInServer()

        // Set before Robolectric creates MirrorApplication, whose graph builds Retrofit from it.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty("mirror.server.url", server.start().url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("mirror.server.url")
            server.shutdown()
        }
    }

    /** A stand-in Google ID token (README, "Sign-in tokens of the stand-ins"). */
    private fun googleIdToken(sub: String, email: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return listOf("""{"alg":"none","typ":"JWT"}""", """{"iss":"stand-in-google","sub":"$sub","email":"$email","name":"Ana"}""")
            .joinToString(".", postfix = ".") { encoder.encodeToString(it.toByteArray()) }
    }

    @Test
    fun signInStartsTheSessionThatLaterCallsCarry() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // The device is online (ConnectivityInterceptor asks for an INTERNET-capable network).
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        // The host's part: Android creates the manifest's providers at start, Robolectric only on demand.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        val viewModel = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        viewModel.signInWithGoogle(googleIdToken("ana", "ana@example.org"))
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.authState.value == AuthState.Loading && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val signedIn = viewModel.authState.value as AuthState.Success
        assertEquals("fb_ana", signedIn.uid)
        assertTrue(signedIn.isNewUser)

        val api = activity.profileRepository.api
        val profile = runBlocking { api.getProfile() }
        assertEquals(signedIn.uid to "ana@example.org", profile.body()!!.uid to profile.body()!!.email)
        assertNotNull(activity.authTokenStore.getSessionId())
        assertEquals(activity.authTokenStore.getSessionId(), profile.raw().request.header("X-Session-Id"))

        // Signed out, with no session: refused, and the interceptor asks the app to log out.
        activity.firebaseAuth.signOut()
        activity.authTokenStore.clear()
        val logout = GlobalScope.async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { activity.authEventBus.events.first() }
        assertEquals(401, runBlocking { api.getProfile() }.code())
        assertEquals(AuthEvent.Logout, runBlocking { withTimeout(5_000) { logout.await() } })
    }
}
