package com.solrodor.app.data.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Points the app at one server: the system property `mirror.server.url` (e.g. `http://127.0.0.1:8080/`),
 * set by the start and the tests. NetworkModule, RetrofitClient, ChatWebSocketClient and
 * UpdateCheckViewModel build their URLs from it and AuthInterceptor accepts its host; when it is
 * unset, each keeps its own URL.
 */
object ServerSetting {
    /** The server's base URL, ending in "/", or null when nothing is set. */
    val url: String?
        get() = System.getProperty("mirror.server.url")?.takeIf { it.isNotBlank() }?.trimEnd('/')?.plus("/")

    val host: String? get() = url?.toHttpUrlOrNull()?.host

    fun baseUrl(default: String): String = url ?: default
}
