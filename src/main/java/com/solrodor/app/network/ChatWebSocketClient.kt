/*
 * Keeps one OkHttp WebSocket open to a chat room, publishing parsed incoming frames on a
 * SharedFlow and the socket's lifecycle on a StateFlow. connect stores the chat id and token, then
 * doConnect closes any earlier socket and opens a new one. Each listener captures a generation
 * number and ignores its callbacks once a newer connect or disconnect has bumped the counter.
 * Outgoing payloads are Gson-encoded maps passed through sendOrQueue, which queues them while the
 * socket is not Connected and flushes them in order on the next onOpen. While a socket is open, a
 * main-looper heartbeat sends a ping every 30 seconds.
 */
package com.solrodor.app.network

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.network.ServerSetting

import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

@Singleton
class ChatWebSocketClient @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {
    /**
     * Replaced by doConnect and nulled by disconnect; the heartbeat, the flush and sendOrQueue all
     * read it.
     */
    private var webSocket: WebSocket? = null

    // Bumped on every connect/disconnect so callbacks from superseded sockets are ignored.
    @Volatile
    private var connectionGen = 0
    
    /**
     * The extra buffer lets tryEmit from OkHttp callback threads succeed without suspending. When
     * 64 frames are waiting for slow collectors, the oldest is dropped. With no collectors and no
     * replay, frames are discarded.
     */
    private val _events = MutableSharedFlow<WsFrame>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<WsFrame> = _events.asSharedFlow()

    /**
     * StateFlow conflates equal values, so two identical Closed(code, reason) states in a row
     * reach collectors only once.
     */
    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()
    
    /**
     * Read once at construction. The trailing slash is trimmed so that appending "/chat/room/..."
     * yields a single slash.
     */
    private val baseUrl = ServerSetting.url?.trimEnd('/') ?: "https://mirror-api.example"

    private var currentChatId: String? = null
    private var currentToken: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val heartbeatIntervalMs = 30000L

    // Sends a ping periodically and reschedules itself.
    private val heartbeatRunnable = object : Runnable {
        // Reschedules even when there is no socket, so the loop keeps running until stopHeartbeat
        // removes it.
        override fun run() {
            val socket = webSocket
            if (socket != null) {
                val ping = gson.toJson(mapOf("type" to "ping"))
                if (!socket.send(ping)) {
                    Log.w("ChatWebSocketClient", "Heartbeat send failed \u2014 socket may be dead")
                }
            }
            mainHandler.postDelayed(this, heartbeatIntervalMs)
        }
    }

    // Messages that could not be sent yet; flushed once the socket opens.
    private val pendingMessages = ConcurrentLinkedQueue<String>()

    sealed class ConnectionState {
        object Disconnected : ConnectionState()
        object Connecting : ConnectionState()
        object Connected : ConnectionState()
        data class Reconnecting(val attempt: Int, val delayMs: Long) : ConnectionState()
        data class Closed(val code: Int, val reason: String) : ConnectionState()
        data class Failure(val throwable: Throwable, val httpCode: Int? = null) : ConnectionState()
    }

    /**
     * Stores the credentials so doConnect can rebuild the request. Calling this again tears down
     * the previous socket.
     */
    fun connect(chatId: String, token: String) {
        currentChatId = chatId
        currentToken = token
        doConnect()
    }

    private fun doConnect() {
        // Returns without changing state if connect has never supplied both values.
        val chatId = currentChatId ?: return
        val token = currentToken ?: return

        val wsUrl = "$baseUrl/chat/room/$chatId/connect"
        
        Log.d("ChatWebSocketClient", "Connecting to $wsUrl")
        
        val request = Request.Builder()
            .url(wsUrl)
            .header("Authorization", "Bearer $token")
            .build()

        // The counter is bumped before the old socket is closed. The old listener's onClosing and
        // onClosed then see a mismatch and cannot overwrite the Connecting state, for example when
        // generation 3 becomes 4 and the old listener still holds 3.
        connectionGen++
        val gen = connectionGen
        // 1000 is the normal-closure status code.
        webSocket?.close(1000, "New connection started")
        webSocket = null
        stopHeartbeat()
        _connectionState.tryEmit(ConnectionState.Connecting)
            
        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Only the newest socket may report Connected, start the heartbeat or flush the
                // queue.
                if (gen != connectionGen) return
                Log.i("ChatWebSocketClient", "Connected to chat $chatId")
                _connectionState.tryEmit(ConnectionState.Connected)
                startHeartbeat()
                // Runs after Connected is emitted, so the queued messages go out on this socket in
                // FIFO order.
                flushPendingMessages()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    // Pong replies to the heartbeat are consumed here and not forwarded. A frame
                    // that fails to parse is logged and dropped.
                    if (gen == connectionGen) {
                        val frame = WsFrame.parse(gson, text)
                        if (frame !is WsFrame.Pong) {
                            _events.tryEmit(frame)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("ChatWebSocketClient", "Error parsing message: $text", e)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (gen != connectionGen) return
                Log.w("ChatWebSocketClient", "Closing: $code / $reason")
                // Echoing the close completes the close handshake, after which OkHttp calls
                // onClosed.
                webSocket.close(code, reason)
                _connectionState.tryEmit(ConnectionState.Closed(code, reason))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (gen != connectionGen) return
                Log.w("ChatWebSocketClient", "Closed: $code / $reason")
                stopHeartbeat()
                _connectionState.tryEmit(ConnectionState.Closed(code, reason))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (gen != connectionGen) return
                Log.e("ChatWebSocketClient", "Failure: ${t.message}", t)
                // Set only when the failure came with an HTTP response, such as a rejected
                // upgrade. A 401 handshake then yields Failure(t, 401), while a network error
                // yields Failure(t, null).
                var httpCode: Int? = null
                if (response != null) {
                    httpCode = response.code
                    try {
                        // Reading the body consumes it. An IOException is caught so that the
                        // logging step cannot prevent the Failure state from being emitted.
                        val body = response.body?.string()
                        Log.e("ChatWebSocketClient", "HTTP ${response.code} ${response.message}: $body")
                    } catch (e: IOException) {
                        Log.e(
                            "ChatWebSocketClient",
                            "HTTP ${response.code} ${response.message} (body read failed)",
                            e
                        )
                    }
                }
                stopHeartbeat()
                _connectionState.tryEmit(ConnectionState.Failure(t, httpCode))
            }
        })
    }

    private fun startHeartbeat() {
        // Removing first keeps a single ping loop if onOpen fires again. The first ping goes out
        // 30 seconds after opening, not immediately.
        mainHandler.removeCallbacks(heartbeatRunnable)
        mainHandler.postDelayed(heartbeatRunnable, heartbeatIntervalMs)
    }

    private fun stopHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable)
    }

    private fun flushPendingMessages() {
        // Stops at the first send that fails, leaving that message and all later ones queued in
        // their original order for the next onOpen.
        if (pendingMessages.isEmpty()) return
        Log.i("ChatWebSocketClient", "Flushing ${pendingMessages.size} pending messages")
        val iterator = pendingMessages.iterator()
        while (iterator.hasNext()) {
            val json = iterator.next()
            if (webSocket?.send(json) != true) {
                Log.w("ChatWebSocketClient", "Failed to flush pending message, stopping flush")
                return
            }
            iterator.remove()
        }
    }

    fun disconnect() {
        // Bumping the generation makes the closing socket's callbacks no-ops, so the state stays
        // Disconnected instead of turning into Closed.
        connectionGen++
        stopHeartbeat()
        webSocket?.close(1000, "Disconnect requested")
        webSocket = null
        // Messages queued while offline are discarded, so a later connect will not send them.
        pendingMessages.clear()
        _connectionState.tryEmit(ConnectionState.Disconnected)
    }

    fun sendMessage(text: String) {
        val msg = mapOf("type" to "message", "text" to text)
        sendOrQueue(gson.toJson(msg))
    }

    fun sendTyping(isTyping: Boolean) {
        val msg = mapOf("type" to "typing", "isTyping" to isTyping)
        sendOrQueue(gson.toJson(msg))
    }

    fun sendPhoto(mediaPublicId: String, mediaUrl: String? = null) {
        val msg = mutableMapOf<String, Any>("type" to "photo", "mediaPublicId" to mediaPublicId)
        // The mediaUrl key appears in the JSON only when a URL is given.
        if (mediaUrl != null) msg["mediaUrl"] = mediaUrl
        sendOrQueue(gson.toJson(msg))
    }

    fun sendVoice(mediaPublicId: String, durationSec: Int, mediaUrl: String? = null) {
        val msg = mutableMapOf<String, Any>(
            "type" to "voice",
            "mediaPublicId" to mediaPublicId,
            "durationSec" to durationSec
        )
        if (mediaUrl != null) msg["mediaUrl"] = mediaUrl
        sendOrQueue(gson.toJson(msg))
    }

    /**
     * A payload goes out directly only when a socket exists and the state is Connected. During
     * Connecting, Closed or Failure it waits in pendingMessages. A false return from send also
     * queues it for the next flush.
     */
    private fun sendOrQueue(json: String) {
        val socket = webSocket
        if (socket != null && _connectionState.value is ConnectionState.Connected) {
            if (!socket.send(json)) {
                Log.w("ChatWebSocketClient", "send() returned false \u2014 queuing message")
                pendingMessages.add(json)
            }
            return
        }
        Log.w("ChatWebSocketClient", "WebSocket not connected \u2014 queuing message")
        pendingMessages.add(json)
    }
}
