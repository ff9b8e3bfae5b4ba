/*
 * Fails fast with NoInternetException when the active network lacks internet capability, then runs
 * the request and turns socket timeouts, unresolved hosts and refused connections into that same
 * exception, so callers see one offline error for both cases.
 */
package com.solrodor.app.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class ConnectivityInterceptor @Inject constructor(@ApplicationContext private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isOnline()) {
            throw NoInternetException()
        }
        // Other exceptions and HTTP error responses pass through unchanged; only these three
        // exception types are translated.
        return try {
            chain.proceed(chain.request())
        } catch (e: SocketTimeoutException) {
            throw NoInternetException()
        } catch (e: UnknownHostException) {
            throw NoInternetException()
        } catch (e: ConnectException) {
            throw NoInternetException()
        }
    }

    private fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network or null capabilities both count as offline.
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
