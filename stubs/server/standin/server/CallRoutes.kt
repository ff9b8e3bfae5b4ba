// Stand-in for the app's backend: call cards (minutes bought from the wallet), the signalling of paid voice/video
// calls, and each call's room at ws://HOST/livekit in place of LiveKit's media server (who is in, what they publish;
// no media flows).
package standin.server

import com.google.gson.JsonParser
import java.time.Instant
import java.time.ZoneOffset
import java.util.Base64
import kotlin.concurrent.thread
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

private class CardType(val id: String, val priceMilli: Long, val minutes: Int)

private val CARD_TYPES = listOf(CardType("voice", 5_000, 60), CardType("video", 10_000, 60))

internal fun StandInServer.callRoutes() {
    route("GET", "/call-cards") { c ->
        mapOf("types" to CARD_TYPES.map { cardTypeDto(it, c.me) }, "myCards" to c.me.cards.sortedByDescending { it.purchasedAt }.map { cardDto(it) },
            "callCardsPaused" to false, "periodResetsAt" to monthStart(1))
    }

    route("POST", "/call-cards/purchase") { c ->
        val type = CARD_TYPES.firstOrNull { it.id.equals(c.str("cardTypeId"), ignoreCase = true) }
            ?: fail(400, "INVALID_CARD_TYPE", "Unknown card type")
        val dto = cardTypeDto(type, c.me)
        if (dto["soldOut"] == true) fail(409, "SOLD_OUT", "Sold out this month")
        if (dto["remainingPurchases"] == 0) fail(409, "MONTHLY_CAP_REACHED", "Monthly limit reached")
        if (activeCards(c.me, type.id).isNotEmpty()) fail(409, "ACTIVE_CARD_EXISTS", "You already have an active card")
        state.debit(c.me, type.priceMilli, "call_card", "${type.id} ${type.minutes} min")
        val card = Card(state.id("card"), type.id, state.now(), type.minutes * 60)
        c.me.cards += card
        mapOf("success" to true, "card" to cardDto(card), "newBalanceMilli" to c.me.balanceMilli)
    }

    route("GET", "/call-cards/eligibility") { c ->
        val seconds = activeCards(c.me, c.query("callType").orEmpty().lowercase()).sumOf { it.secondsRemaining }
        mapOf("canCall" to (seconds > 0), "secondsRemaining" to seconds, "minutesRemaining" to seconds / 60)
    }

    route("POST", "/call/start") { c ->
        val chat = state.chatFor(c.str("chatId"), c.me)
        val receiver = state.user(chat.other(c.me.uid))
        if (c.str("receiverId").let { it != null && it != receiver.uid }) fail(400, "BAD_REQUEST", "The receiver is not in this chat")
        if (!state.areFriends(c.me.uid, receiver.uid)) fail(403, "NOT_FRIENDS", "You must be friends to call")
        val type = if (c.str("callType") == "video") "video" else "voice"
        if (activeCards(c.me, type).isEmpty()) fail(402, "NO_CARD", "You need an active $type card to call")
        if (busy(c.me.uid)) fail(409, "ALREADY_IN_CALL", "You are already in a call")
        if (busy(receiver.uid)) fail(409, "RECEIVER_BUSY", "The other person is in another call")
        val call = CallRecord(state.id("call"), chat.id, c.me.uid, receiver.uid, type, state.now())
        state.calls[call.id] = call
        state.push(receiver.uid, "call_start", c.me, "callId" to call.id, "chatId" to chat.id, "callerId" to c.me.uid,
            "roomName" to call.room, "callType" to type, "callerName" to (c.me.username ?: c.me.name), "callerAvatar" to c.me.picture)
        callEvent(call, "RINGING")
        mapOf("success" to true, "callId" to call.id, "roomName" to call.room, "token" to roomToken(call, c.me), "url" to roomUrl(c))
    }

    route("GET", "/call/status") { c ->
        val call = myCall(c, c.query("callId"))
        mapOf("callId" to call.id, "status" to call.status)
    }

    route("POST", "/call/answer") { c ->
        val call = myCall(c, c.str("callId"))
        if (call.receiver != c.me.uid || call.status != "ringing") fail(409, "CALL_NOT_RINGING", "This call is not ringing")
        call.status = "answered"
        call.answeredAt = state.now()
        state.push(call.caller, "call_answer", c.me, "callId" to call.id)
        callEvent(call, "ACTIVE")
        watchCredit(call)
        mapOf("success" to true, "roomName" to call.room, "token" to roomToken(call, c.me), "url" to roomUrl(c))
    }

    route("POST", "/call/cancel") { c -> hangUp(c, "call_cancel") }
    route("POST", "/call/end") { c -> hangUp(c, "call_end") }
}

private fun StandInServer.monthStart(plusMonths: Long): Long = Instant.ofEpochMilli(state.now()).atZone(ZoneOffset.UTC).toLocalDate()
    .withDayOfMonth(1).plusMonths(plusMonths).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

private fun StandInServer.cardTypeDto(type: CardType, me: Account): Map<String, Any?> {
    val from = monthStart(0)
    val sold = state.accounts.values.sumOf { a -> a.cards.count { it.typeId == type.id && it.purchasedAt >= from } }
    val mine = me.cards.count { it.typeId == type.id && it.purchasedAt >= from }
    return mapOf("id" to type.id, "priceUSDT" to usdt(type.priceMilli), "durationMinutes" to type.minutes, "monthlyCap" to Rules.CARD_MONTHLY_CAP,
        "soldCount" to sold, "available" to (Rules.CARD_INVENTORY - sold).coerceAtLeast(0), "totalInventory" to Rules.CARD_INVENTORY,
        "soldOut" to (sold >= Rules.CARD_INVENTORY), "purchasedThisMonth" to mine,
        "remainingPurchases" to (Rules.CARD_MONTHLY_CAP - mine).coerceAtLeast(0))
}

private fun StandInServer.cardDto(card: Card): Map<String, Any?> {
    val expired = card.expiresAt <= state.now()
    return mapOf("id" to card.id, "cardTypeId" to card.typeId, "purchasedAt" to card.purchasedAt, "expiresAt" to card.expiresAt,
        "secondsTotal" to card.secondsTotal, "secondsRemaining" to card.secondsRemaining,
        "status" to when { expired -> "expired"; card.secondsRemaining <= 0 -> "used"; else -> "active" },
        "minutesRemaining" to card.secondsRemaining / 60, "expired" to expired)
}

private fun StandInServer.activeCards(a: Account, type: String) =
    a.cards.filter { it.typeId == type && it.secondsRemaining > 0 && it.expiresAt > state.now() }.sortedBy { it.expiresAt }

/** The call with this id that the caller takes part in; a call left ringing too long has become "missed". */
private fun StandInServer.myCall(c: Ctx, id: String?): CallRecord {
    val call = state.calls[id]?.takeIf { c.me.uid == it.caller || c.me.uid == it.receiver } ?: fail(404, "CALL_NOT_FOUND", "No such call")
    return call.also { timeOut(it) }
}

private fun StandInServer.timeOut(call: CallRecord) {
    if (call.status == "ringing" && state.now() - call.startedAt > Rules.CALL_RING_TIMEOUT) finish(call, "missed")
}

private fun StandInServer.busy(uid: String) = state.calls.values.any {
    timeOut(it)
    (it.caller == uid || it.receiver == uid) && (it.status == "ringing" || it.status == "answered")
}

private fun StandInServer.hangUp(c: Ctx, pushType: String): Any? {
    val call = myCall(c, c.str("callId"))
    when (call.status) {
        // The receiver's cancel of a ringing call declines it.
        "ringing" -> finish(call, if (c.me.uid == call.receiver) "declined" else "cancelled")
        "answered" -> finish(call, "ended")
        else -> return null
    }
    state.push(if (c.me.uid == call.caller) call.receiver else call.caller, pushType, c.me, "callId" to call.id)
    return null
}

/** Ends [call]: an answered call's length comes off the caller's card, and the chat gets a call message. */
private fun StandInServer.finish(call: CallRecord, status: String) {
    call.status = status
    val seconds = call.answeredAt?.let { ((state.now() - it) / 1000).toInt() }
    val caller = state.accounts.getValue(call.caller)
    var left = seconds ?: 0
    for (card in activeCards(caller, call.type)) {
        val used = minOf(left, card.secondsRemaining)
        card.secondsRemaining -= used
        left -= used
    }
    state.chats[call.chatId]?.let { chat ->
        state.postMessage(chat, caller, "", "call", echo = true) {
            it.callType = call.type
            it.callOutcome = status
            it.durationSec = seconds
        }
    }
    callEvent(call, "ENDED")
}

private fun StandInServer.callEvent(call: CallRecord, event: String) {
    val frame = mapOf("type" to "call", "state" to event, "callId" to call.id, "chatId" to call.chatId, "callerId" to call.caller,
        "callType" to call.type, "roomName" to call.room, "status" to call.status)
    state.sendTo(call.caller, frame)
    state.sendTo(call.receiver, frame)
}

/**
 * The token's header says alg none and it carries no signature, unlike a LiveKit access token,
 * which is a JWT signed with the API secret that holds the room in a video grant; joinRoom admits
 * a token only by finding it in call.tokens, so its claims are never read.
 */
private fun StandInServer.roomToken(call: CallRecord, me: Account): String {
    val enc = Base64.getUrlEncoder().withoutPadding()
    val claims = gson.toJson(mapOf("iss" to "stand-in-server", "sub" to me.uid, "room" to call.room, "iat" to state.now() / 1000))
    val token = enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." + enc.encodeToString(claims.toByteArray()) + "."
    call.tokens[token] = me.uid
    return token
}

private fun roomUrl(c: Ctx) = c.base.replaceFirst("http", "ws") + "/livekit"

private const val LOW_CREDIT_SECONDS = 60

/** While [call] runs, warns its caller once (call_low_credit_warning) when the card's time left falls to a minute. */
private fun StandInServer.watchCredit(call: CallRecord) = thread(isDaemon = true, name = "credit-${call.id}") {
    while (synchronized(state) { call.status == "answered" && !warnIfLow(call) }) Thread.sleep(200)
}

private fun StandInServer.warnIfLow(call: CallRecord): Boolean {
    val card = activeCards(state.accounts.getValue(call.caller), call.type).sumOf { it.secondsRemaining }
    val left = card - ((state.now() - call.answeredAt!!) / 1000).toInt()
    if (left > LOW_CREDIT_SECONDS) return false
    state.push(call.caller, "call_low_credit_warning", null, "callId" to call.id, "secondsLeft" to left.coerceAtLeast(0))
    return true
}

/** One participant of a call's room: its socket and its tracks' state (source → track frame). */
internal class Peer(val uid: String, val ws: WebSocket) {
    val tracks = linkedMapOf<String, Map<String, Any?>>()
}

/**
 * The call's room (`ws://HOST/livekit?access_token=…`), admitting a token that call/start or call/answer issued for
 * it while the call rings or runs: a newcomer is told who is in and what they publish (`join`), the others that it
 * joined; each `track` change is passed on, and a leaver is announced (`participant_left`).
 */
internal fun StandInServer.joinRoom(c: Ctx): MockResponse {
    // LiveKit's server takes its signalling at /rtc and speaks protobuf messages; this room
    // exchanges JSON frames (join, participant_joined, track, participant_left) and never
    // negotiates any media.
    val token = c.query("access_token")
    val call = state.calls.values.firstOrNull { token in it.tokens } ?: fail(401, "INVALID_TOKEN", "No room for this token")
    if (call.status != "ringing" && call.status != "answered") fail(403, "CALL_OVER", "This call is over")
    val uid = call.tokens.getValue(token!!)
    fun send(to: List<Peer>, frame: Map<String, Any?>) = gson.toJson(frame).let { text -> to.forEach { it.ws.send(text) } }
    return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) = synchronized(state) {
            val others = call.peers.toList()
            call.peers += Peer(uid, webSocket)
            webSocket.send(gson.toJson(mapOf("type" to "join", "identity" to uid,
                "participants" to others.map { mapOf("identity" to it.uid, "tracks" to it.tracks.values) })))
            send(others, mapOf("type" to "participant_joined", "identity" to uid))
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(state) {
            val frame = JsonParser.parseString(text).asJsonObject
            val source = frame.str("source") ?: return
            val track = mapOf("source" to source, "muted" to frame.bool("muted"), "facing" to frame.str("facing"))
            call.peers.firstOrNull { it.ws == webSocket }?.tracks?.put(source, track)
            send(call.peers.filter { it.ws != webSocket }, track + mapOf("type" to "track", "identity" to uid))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            leave(webSocket)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = leave(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) = leave(webSocket)

        private fun leave(webSocket: WebSocket) = synchronized(state) {
            if (call.peers.removeAll { it.ws == webSocket }) send(call.peers, mapOf("type" to "participant_left", "identity" to uid))
        }
    })
}
