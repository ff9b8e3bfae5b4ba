// Stand-in for the app's backend, which can't be had here: the REST API (ApiService, ChatApiService), the chat
// WebSocket, file up- and downloads and the update manifest, served by one in-memory server on 127.0.0.1.
package standin.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.MultipartReader
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * The stand-in backend. `start()` binds its own port on 127.0.0.1; [url] is the base URL the app is pointed at;
 * [seed] fills it for tries and tests (README, "Stand-in server").
 */
class StandInServer {
    private val web = MockWebServer()
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val state = State(this)
    private val routes = mutableListOf<Route>()

    val url: String get() = "http://127.0.0.1:${web.port}/"

    init {
        authRoutes()
        socialRoutes()
        feedRoutes()
        momentAndGiftRoutes()
        chatRoutes()
        callRoutes()
        walletRoutes()
        fileRoutes()
    }

    fun start(port: Int = 0): StandInServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // MockWebServer keeps every request it saw; the stand-in needs none of them.
                while (web.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit
                return handle(request)
            }
        }
        web.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() {
        synchronized(state) { state.sockets.toList() }.forEach { it.ws.close(1001, "Server shutting down") }
        web.shutdown()
    }

    /** Applies a seed (README: accounts, friendships, requests, posts, messages, chain transfers…); returns e-mail → uid. */
    fun seed(json: String): Map<String, String> = synchronized(state) { Seeder(state).apply(JsonParser.parseString(json).asJsonObject) }

    /** Drains the data messages this server would have pushed (FCM) to [uid]'s registered devices. */
    fun takePushes(uid: String): List<Map<String, String>> = synchronized(state) {
        state.expirePosts()
        val mine = state.pushes.filter { it.first == uid }
        state.pushes.removeAll(mine)
        mine.map { it.second }
    }

    // ── Routing ──────────────────────────────────────────────────────────────────────────────────

    private class Route(val method: String, val parts: List<String>, val auth: Boolean, val handler: (Ctx) -> Any?)

    internal fun route(method: String, pattern: String, auth: Boolean = true, handler: (Ctx) -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), auth, handler)
    }

    private fun handle(req: RecordedRequest): MockResponse {
        val segments = req.requestUrl?.pathSegments?.filter { it.isNotEmpty() } ?: emptyList()
        val ctx = Ctx(this, req, segments)
        return try {
            synchronized(state) {
                state.expirePosts()
                if (segments.size == 4 && segments[0] == "chat" && segments[1] == "room" && segments[3] == "connect") {
                    return connectSocket(ctx, segments[2])
                }
                if (segments == listOf("livekit")) return joinRoom(ctx)
                val found = routes.firstNotNullOfOrNull { r -> match(r, req.method ?: "", segments)?.let { r to it } }
                    ?: throw ApiError(404, "NOT_FOUND", "No such endpoint: ${req.method} /${segments.joinToString("/")}")
                ctx.params = found.second
                if (found.first.auth) authenticate(ctx)
                reply(found.first.handler(ctx))
            }
        } catch (e: ApiError) {
            json(e.status, e.body())
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, mapOf("error" to "INTERNAL", "code" to "INTERNAL", "reason" to e.toString()))
        }
    }

    private fun match(r: Route, method: String, segments: List<String>): Map<String, String>? {
        if (r.method != method || r.parts.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        r.parts.forEachIndexed { i, p ->
            if (p.startsWith("{")) params[p.trim('{', '}')] = segments[i] else if (p != segments[i]) return null
        }
        return params
    }

    private fun reply(result: Any?): MockResponse = when (result) {
        is MockResponse -> result
        null -> json(200, mapOf("success" to true))
        else -> json(200, result)
    }

    internal fun json(status: Int, body: Any): MockResponse = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    internal fun bytes(data: ByteArray, contentType: String): MockResponse = MockResponse()
        .setHeader("Content-Type", contentType).setBody(Buffer().write(data))

    // ── Sign-in tokens and sessions ──────────────────────────────────────────────────────────────

    /** Claims of an unsigned stand-in JWT (README, "Sign-in tokens of the stand-ins"), or null. */
    internal fun claims(token: String?, vararg issuers: String): JsonObject? = try {
        // The payload is read without checking any signature, expiry or audience, whereas
        // Firebase's own ID-token verification rejects a token that fails any of those checks.
        val parts = token!!.split('.')
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')))).asJsonObject
        claims.takeIf { parts.size == 3 && it.str("iss") in issuers && !it.str("email").isNullOrBlank() }
    } catch (e: Exception) {
        null
    }

    private fun bearerAccount(ctx: Ctx): Account? {
        val token = ctx.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val email = claims(token, "stand-in-firebase", "stand-in-google")?.str("email") ?: return null
        return state.byEmail(email)
    }

    /** A live X-Session-Id, or else a bearer token of a known account; a dead session id is refused either way. */
    private fun authenticate(ctx: Ctx) {
        val bearer = bearerAccount(ctx)
        val sid = ctx.header("X-Session-Id")
        val account = if (sid != null) {
            val session = state.sessions[sid]?.takeIf { it.live } ?: throw unauthorized()
            if (bearer != null && bearer.uid != session.uid) throw unauthorized()
            session.lastActiveAt = state.now()
            ctx.session = session
            state.accounts[session.uid]
        } else bearer
        ctx.me = account?.takeIf { !it.deleted } ?: throw unauthorized()
        ctx.me.lastActionAt = state.now()
    }

    private fun unauthorized() = ApiError(401, "UNAUTHORIZED", "Sign-in required")

    // ── Chat WebSocket ───────────────────────────────────────────────────────────────────────────

    private fun connectSocket(ctx: Ctx, chatId: String): MockResponse {
        val me = bearerAccount(ctx)?.takeIf { !it.deleted } ?: throw unauthorized()
        val chat = state.chatFor(chatId, me)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) = synchronized(state) {
                state.sockets += Socket(me.uid, chat.id, webSocket)
                me.lastActionAt = state.now()
                val history = state.visibleMessages(chat, me.uid).takeLast(50).map { state.messageDto(it) }
                webSocket.send(gson.toJson(mapOf("type" to "history", "chatId" to chat.id, "messages" to history)))
                Unit
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(state) {
                val error = try {
                    onSocketFrame(me, chat, webSocket, JsonParser.parseString(text).asJsonObject, ctx.base)
                    null
                } catch (e: ApiError) {
                    mapOf("type" to "error", "code" to e.code, "message" to e.message)
                } catch (e: Exception) {
                    mapOf("type" to "error", "code" to "bad_frame", "message" to e.toString())
                }
                if (error != null) webSocket.send(gson.toJson(error))
                Unit
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                drop(webSocket)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) = drop(webSocket)

            private fun drop(webSocket: WebSocket) = synchronized(state) { state.sockets.removeAll { it.ws == webSocket }; Unit }
        })
    }
}

/** An error reply: the body the app parses as ApiErrorBody (`error`, `code`, `reason` and extra fields). */
internal class ApiError(val status: Int, val code: String?, override val message: String, val extra: Map<String, Any?> = emptyMap()) :
    Exception(message) {
    fun body(): Map<String, Any?> =
        (if (code != null) mapOf("error" to code, "code" to code, "reason" to message) else mapOf("error" to message, "reason" to message)) + extra
}

internal fun fail(status: Int, code: String?, message: String, vararg extra: Pair<String, Any?>): Nothing =
    throw ApiError(status, code, message, extra.toMap())

/** One request: its path parameters, query, body and the signed-in account. */
internal class Ctx(val server: StandInServer, val req: RecordedRequest, val segments: List<String>) {
    var params: Map<String, String> = emptyMap()
    lateinit var me: Account
    var session: Session? = null

    /** Scheme and host the request came to, so that URLs in replies point back at this server. */
    val base: String get() = "http://" + (req.getHeader("Host") ?: req.requestUrl!!.let { "${it.host}:${it.port}" })

    fun header(name: String): String? = req.getHeader(name)
    fun param(name: String): String = params.getValue(name)
    fun query(name: String): String? = req.requestUrl?.queryParameter(name)
    fun queryLong(name: String): Long? = query(name)?.toLongOrNull()

    private val raw: ByteArray by lazy { req.body.clone().readByteArray() }
    val body: JsonObject by lazy {
        val text = String(raw)
        if (text.isBlank()) JsonObject() else try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            fail(400, "BAD_REQUEST", "Body is not a JSON object")
        }
    }

    fun str(name: String): String? = body.str(name)
    fun need(name: String): String = str(name)?.takeIf { it.isNotBlank() } ?: fail(400, "BAD_REQUEST", "Missing field: $name")

    /** Multipart parts by form name. */
    val parts: Map<String, Part> by lazy {
        val boundary = req.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) fail(400, "BAD_REQUEST", "Expected multipart/form-data")
        val out = linkedMapOf<String, Part>()
        MultipartReader(Buffer().write(raw), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"] ?: ""
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                out[name] = Part(filename, part.headers["Content-Type"], part.body.readByteArray())
            }
        }
        out
    }
}

internal class Part(val filename: String?, val contentType: String?, val data: ByteArray) {
    val text: String get() = String(data)
}

internal fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.let { e: JsonElement ->
    if (e.isJsonPrimitive) e.asString else e.toString()
}

internal fun JsonObject.num(name: String): Double? = get(name)?.takeIf { !it.isJsonNull }?.let {
    try {
        it.asDouble
    } catch (e: Exception) {
        null
    }
}

internal fun JsonObject.bool(name: String): Boolean? = get(name)?.takeIf { !it.isJsonNull }?.let {
    if (it.isJsonPrimitive && it.asJsonPrimitive.isBoolean) it.asBoolean else it.asString.toBooleanStrictOrNull()
}
