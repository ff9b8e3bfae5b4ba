/*
 * Signs in through FirebaseAuthViewModel on a created MainActivity and polls until the state
 * leaves Loading. It then checks that an API call carries a bearer token and an X-Session-Id, and
 * that OkHttp's logger prints neither. After a Firebase sign-out and a cleared token store, the
 * same call gets 401 and the auth event bus emits Logout.
 */
package com.solrodor.app.auth

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.solrodor.app.MainActivity
import com.solrodor.app.StandInHost
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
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
import standin.server.StandInServer
import standin.google.googleIdToken

@RunWith(RobolectricTestRunner::class)
class SignInSessionTest {
    companion object {
        private lateinit var server: StandInServer

        // Set before Robolectric creates MirrorApplication, whose graph builds Retrofit from it.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInHost.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StandInHost.stopServer(server)
    }

    @Test
    fun signInStartsTheSessionThatLaterCallsCarry() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        StandInHost.hostStart(activity)
        val viewModel = ViewModelProvider(activity)[FirebaseAuthViewModel::class.java]
        viewModel.signInWithGoogle(googleIdToken("ana@example.org", "Ana"))
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper every 10 ms for up to 10 s. If the state is then Error or still
        // Loading, the cast below throws.
        while (viewModel.authState.value == AuthState.Loading && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val signedIn = viewModel.authState.value as AuthState.Success
        assertEquals("fb_ana", signedIn.uid)
        assertTrue(signedIn.isNewUser)

        val api = activity.profileRepository.api
        // The request's headers are logged, but not the credentials in them.
        val log = StringBuilder()
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        // Captures each record OkHttp's logger writes. It is removed in finally so later tests do
        // not append to this log.
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { log.appendLine(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        val profile = try { runBlocking { api.getProfile() } } finally { okHttpLog.removeHandler(handler) }
        val token = profile.raw().request.header("Authorization")!!.removePrefix("Bearer ")
        // "GET " proves logging ran, so the missing token and session id mean they were kept out
        // of a log that was written.
        assertTrue(log.contains("GET ") && !log.contains(token) && !log.contains(activity.authTokenStore.getSessionId()!!))
        assertEquals(signedIn.uid to "ana@example.org", profile.body()!!.uid to profile.body()!!.email)
        assertNotNull(activity.authTokenStore.getSessionId())
        assertEquals(activity.authTokenStore.getSessionId(), profile.raw().request.header("X-Session-Id"))

        // Signed out, with no session: refused, and the interceptor asks the app to log out.
        activity.firebaseAuth.signOut()
        activity.authTokenStore.clear()
        // UNDISPATCHED subscribes to the bus at once, before the refused call can emit Logout.
        val logout = GlobalScope.async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { activity.authEventBus.events.first() }
        assertEquals(401, runBlocking { api.getProfile() }.code())
        // Fails after 5 s if no event arrived.
        assertEquals(AuthEvent.Logout, runBlocking { withTimeout(5_000) { logout.await() } })
    }
}
