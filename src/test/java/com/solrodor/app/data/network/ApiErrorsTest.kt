package com.solrodor.app.data.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.solrodor.app.R
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/** Error bodies to the messages that the screens show: parseApiError, then ErrorMapper. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun error(code: Int, body: String, message: String = "") = parseApiError(
        Response.error<Unit>(
            body.toResponseBody(),
            okhttp3.Response.Builder().code(code).message(message).protocol(Protocol.HTTP_1_1)
                .request(Request.Builder().url("http://127.0.0.1/").build()).build()
        )
    )

    @Test
    fun codesDetailsPlainTextAndEmptyBodies() {
        // A code with its details: the message carries them.
        val weekly = error(400, """{"error": "WEEKLY_LIMIT_REACHED", "code": "WEEKLY_LIMIT_REACHED", "remainingUsdt": 12.5}""")
        assertEquals(context.getString(R.string.wallet_weekly_limit_reached, "12.5"), ErrorMapper.getFormattedMessage(context, weekly))
        // A code in "error" alone goes through the code table.
        val funds = error(402, """{"error": "INSUFFICIENT_BALANCE"}""")
        assertEquals(context.getString(R.string.error_insufficient_balance), ErrorMapper.getFormattedMessage(context, funds))
        // Plain text is shown as it is, and a known sentence in it is still recognised.
        val text = error(400, "Insufficient balance for this card")
        assertNull(text.code)
        assertEquals("Insufficient balance for this card", ErrorMapper.getFormattedMessage(context, text))
        assertEquals(context.getString(R.string.error_insufficient_balance), ErrorMapper.getMessageFromCode(context, text.fallbackMessage))
        // No body: the status line, or the status code when it has no text.
        assertEquals("Service Unavailable", error(503, "", "Service Unavailable").fallbackMessage)
        assertEquals("Unknown error (503)", error(503, "").fallbackMessage)
    }
}
