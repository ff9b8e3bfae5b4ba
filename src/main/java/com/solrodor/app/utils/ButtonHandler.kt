/*
 * Ties a button to a network call: execute disables and dims the button, runs the call, and either
 * shows an error dialog or passes the body to the success callback. It then re-enables the button.
 * The dialog helpers build a titled alert with a single OK button in the app dialog theme.
 */
package com.solrodor.app.utils

import android.content.Context
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.solrodor.app.R
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

object ButtonHandler {

    /**
     * Disable and dim the button while loading
     */
    fun setLoading(button: Button, loading: Boolean) {
        button.isEnabled = !loading
        button.alpha = if (loading) 0.5f else 1.0f
    }

    /**
     * Generic error dialog with message
     */
    fun showError(context: Context, message: String) {
        AlertDialog.Builder(context, R.style.Theme_MIRROR_Dialog)
            .setTitle("Action Failed")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Generic success dialog with message
     */
    fun showSuccess(context: Context, message: String) {
        AlertDialog.Builder(context, R.style.Theme_MIRROR_Dialog)
            .setTitle("Success")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Universal API caller that disables the button while the call runs
     */
    suspend fun <T> execute(
        context: Context,
        button: Button,
        apiCall: suspend () -> Response<T>,
        onSuccess: (T) -> Unit
    ) {
        // The button is disabled before the call, so further taps cannot start a duplicate request
        // while this one runs.
        setLoading(button, true)

        val response = try {
            apiCall()
        } catch (e: CancellationException) {
            setLoading(button, false)
            throw e
        } catch (e: Exception) {
            showError(context, "Network error. Please try again.")
            setLoading(button, false)
            return
        }

        try {
            if (!response.isSuccessful) {
                // Known codes get a short message. For example, 418 falls to the else branch and
                // shows "Unexpected error: 418".
                when (response.code()) {
                    400 -> showError(context, "Bad request.")
                    401 -> showError(context, "Unauthorized.")
                    403 -> showError(context, "Not allowed.")
                    404 -> showError(context, "Not found.")
                    500 -> showError(context, "Server error.")
                    else -> showError(context, "Unexpected error: ${response.code()}")
                }
                setLoading(button, false); return
            }

            // A null body counts as a failure and shows an error instead of calling onSuccess.
            response.body()?.let { onSuccess(it) } ?: showError(context, "Empty response from server.")
        } catch (e: Exception) {
            // An exception thrown from onSuccess is also reported here as a network error.
            showError(context, "Network error. Please try again.")
        }

        setLoading(button, false)
    }
}
