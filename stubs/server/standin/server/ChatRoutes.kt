// Stand-in for the app's backend: 1:1 chats (list, history, text/voice/photo messages, typing, seen, pin, search,
// delete) over REST and the chat WebSocket.
package standin.server

import com.google.gson.JsonObject
import okhttp3.WebSocket

internal fun StandInServer.chatRoutes() {
    route("GET", "/chat/list") { c ->
        val mine = state.chats.values.filter { (c.me.uid == it.a || c.me.uid == it.b) && state.account(it.other(c.me.uid)) != null }
            .filter { state.visibleMessages(it, c.me.uid).isNotEmpty() || (it.deletedAt[c.me.uid] == null && state.areFriends(it.a, it.b)) }
            .map { chatItem(it, c.me) }
        mapOf("chats" to mine.sortedWith(compareByDescending<Map<String, Any?>> { it["pinned"] as Boolean }
            .thenByDescending { (it["lastMessageAt"] ?: it["createdAt"]) as Long }))
    }

    route("GET", "/chat/messages") { c ->
        val chat = state.chatFor(c.query("chatId"), c.me)
        val all = state.visibleMessages(chat, c.me.uid)
        val before = c.queryLong("before")
        val after = c.queryLong("after") ?: c.queryLong("since")
        val (page, more) = when {
            after != null -> all.filter { it.timestamp > after }.let { it.take(50) to (it.size > 50) }
            else -> all.filter { before == null || it.timestamp < before }.let { it.takeLast(50) to (it.size > 50) }
        }
        mapOf("messages" to page.map { state.messageDto(it) }, "hasMore" to more, "closed" to !state.areFriends(chat.a, chat.b))
    }

    route("POST", "/chat/create") { c ->
        val other = state.user(c.need("otherUid"))
        if (!state.areFriends(c.me.uid, other.uid)) fail(403, "NOT_FRIENDS", "You must be friends to chat")
        val chat = state.ensureChat(c.me.uid, other.uid)
        mapOf("success" to true, "chatId" to chat.id, "newBalanceMilli" to c.me.balanceMilli)
    }

    route("POST", "/chat/send") { c ->
        mapOf("success" to true, "message" to state.messageDto(sendText(writableChat(c.str("chatId"), c.me), c.me, c.str("text"), echo = false)))
    }

    route("POST", "/chat/voice/upload") { c -> mapOf("success" to true, "publicId" to upload(c, "audio", listOf("audio", "file"), 10).id) }
    route("POST", "/chat/photo/upload") { c -> mapOf("success" to true, "publicId" to upload(c, "image", listOf("photo", "file"), 10).id) }

    route("POST", "/chat/voice/send") { c ->
        val chat = writableChat(c.str("chatId"), c.me)
        val msg = sendVoice(chat, c.me, c.str("publicId"), c.body.num("durationSec")?.toInt(), c.base, echo = false)
        mapOf("success" to true, "message" to state.messageDto(msg))
    }

    route("POST", "/chat/photo/send") { c ->
        val msg = sendPhoto(writableChat(c.str("chatId"), c.me), c.me, c.str("publicId"), c.base, echo = false)
        mapOf("success" to true, "message" to state.messageDto(msg))
    }

    route("POST", "/chat/voice/heard") { c ->
        val (chat, msg) = myMessage(c, c.need("messageId"))
        if (msg.type != "voice" || msg.from == c.me.uid) fail(400, "NOT_A_RECEIVED_VOICE", "Only a received voice message can be heard")
        if (msg.heardAt == null) {
            msg.heardAt = state.now()
            val frame = mapOf("type" to "voice_heard", "chatId" to chat.id, "messageId" to msg.id)
            state.sendTo(chat.a, frame)
            state.sendTo(chat.b, frame)
        }
        null
    }

    route("GET", "/chat/voice/{id}") { c ->
        val (_, msg) = myMessage(c, c.param("id"))
        if (msg.type != "voice") fail(404, "NOT_FOUND", "Not a voice message")
        if (msg.heardAt != null) fail(410, "VOICE_EXPIRED", "This voice message was already heard")
        val blob = state.files[msg.mediaPublicId] ?: fail(410, "VOICE_EXPIRED", "This voice message is gone")
        bytes(blob.data, blob.contentType)
    }

    route("GET", "/chat/photo/{id}") { c ->
        val (_, msg) = myMessage(c, c.param("id"))
        val blob = state.files[msg.mediaPublicId]?.takeIf { msg.type == "photo" } ?: fail(404, "NOT_FOUND", "No such photo")
        bytes(blob.data, blob.contentType)
    }

    route("POST", "/chat/seen") { c ->
        val chat = state.chatFor(c.str("chatId"), c.me)
        chat.readAt[c.me.uid] = state.now()
        chat.messages.filter { it.from != c.me.uid }.forEach { it.seen = true }
        state.sendTo(chat.other(c.me.uid), mapOf("type" to "read", "chatId" to chat.id, "uid" to c.me.uid, "timestamp" to state.now()))
        null
    }

    route("POST", "/chat/typing") { c ->
        typing(state.chatFor(c.str("chatId"), c.me), c.me, true)
        null
    }

    route("GET", "/chat/typing/status") { c ->
        val chat = state.chatFor(c.query("chatId"), c.me)
        mapOf("isTyping" to ((chat.typingUntil[c.query("uid") ?: chat.other(c.me.uid)] ?: 0) > state.now()))
    }

    route("POST", "/chat/pin") { c ->
        val chat = state.chatFor(c.str("chatId"), c.me)
        if (c.body.bool("pin") != false) chat.pinnedBy += c.me.uid else chat.pinnedBy -= c.me.uid
        mapOf("success" to true, "pinned" to (c.me.uid in chat.pinnedBy))
    }

    route("POST", "/chat/unpin") { c ->
        state.chatFor(c.str("chatId"), c.me).pinnedBy -= c.me.uid
        null
    }

    route("POST", "/chat/delete") { c ->
        val chat = state.chatFor(c.str("chatId"), c.me)
        chat.deletedAt[c.me.uid] = state.now()
        chat.pinnedBy -= c.me.uid
        null
    }

    route("GET", "/chat/search") { c ->
        val q = c.query("query").orEmpty().trim()
        val mine = state.chats.values.filter { c.me.uid == it.a || c.me.uid == it.b }
        val chats = mine.filter { q.isNotEmpty() && state.accounts[it.other(c.me.uid)]?.username?.contains(q, ignoreCase = true) == true }
        val hits = mine.flatMap { chat -> state.visibleMessages(chat, c.me.uid).filter { q.isNotEmpty() && it.text.contains(q, ignoreCase = true) } }
            .sortedByDescending { it.timestamp }.take(50)
        mapOf("chats" to chats.map { chat ->
            val other = state.user(chat.other(c.me.uid))
            mapOf("chatId" to chat.id, "otherUid" to other.uid, "otherUsername" to (other.username ?: ""), "otherAvatarUrl" to other.picture,
                "hasActiveMoment" to (state.liveMoment(other.uid) != null))
        }, "messages" to hits.map { m ->
            val chat = state.chats.getValue(m.chatId)
            mapOf("chatId" to m.chatId, "otherUsername" to (state.accounts[chat.other(c.me.uid)]?.username ?: ""), "messageId" to m.id,
                "text" to m.text, "timestamp" to m.timestamp)
        })
    }
}

/** A frame from [me]'s socket on [chat] (ChatWebSocketClient: ping, typing, message, photo, voice). */
internal fun StandInServer.onSocketFrame(me: Account, chat: Chat, ws: WebSocket, frame: JsonObject, base: String) {
    me.lastActionAt = state.now()
    when (frame.str("type")) {
        "ping" -> ws.send(gson.toJson(mapOf("type" to "pong")))
        "typing" -> typing(chat, me, frame.bool("isTyping") == true)
        "message" -> sendText(writableChat(chat.id, me), me, frame.str("text"), echo = true)
        "photo" -> sendPhoto(writableChat(chat.id, me), me, frame.str("mediaPublicId"), base, echo = true)
        "voice" -> sendVoice(writableChat(chat.id, me), me, frame.str("mediaPublicId"), frame.num("durationSec")?.toInt(), base, echo = true)
        else -> fail(400, "unknown_frame", "Unknown frame type")
    }
}

private fun StandInServer.writableChat(chatId: String?, me: Account): Chat {
    val chat = state.chatFor(chatId, me)
    if (!state.areFriends(chat.a, chat.b)) fail(403, "NOT_FRIENDS", "You are no longer friends")
    return chat
}

private fun StandInServer.sendText(chat: Chat, me: Account, text: String?, echo: Boolean): Message {
    val body = text?.trim().orEmpty()
    if (body.isEmpty()) fail(400, "EMPTY_MESSAGE", "Message is empty")
    if (body.length > 2000) fail(400, "MESSAGE_TOO_LONG", "Message too long")
    return state.postMessage(chat, me, body, "text", echo)
}

private fun StandInServer.ownUpload(me: Account, publicId: String?, kind: String): Blob =
    state.files[publicId]?.takeIf { it.owner == me.uid && it.kind == kind } ?: fail(404, "UPLOAD_NOT_FOUND", "Upload the file first")

private fun StandInServer.sendVoice(chat: Chat, me: Account, publicId: String?, durationSec: Int?, base: String, echo: Boolean): Message {
    val blob = ownUpload(me, publicId, "audio")
    return state.postMessage(chat, me, "", "voice", echo) {
        it.mediaPublicId = blob.id
        it.mediaUrl = "$base/chat/voice/${it.id}"
        it.durationSec = (durationSec ?: 1).coerceAtLeast(1)
    }
}

private fun StandInServer.sendPhoto(chat: Chat, me: Account, publicId: String?, base: String, echo: Boolean): Message {
    val blob = ownUpload(me, publicId, "image")
    return state.postMessage(chat, me, "", "photo", echo) {
        it.mediaPublicId = blob.id
        it.mediaUrl = state.fileUrl(base, blob.id)
    }
}

private fun StandInServer.typing(chat: Chat, me: Account, isTyping: Boolean) {
    if (isTyping) chat.typingUntil[me.uid] = state.now() + 6_000 else chat.typingUntil.remove(me.uid)
    state.sendTo(chat.other(me.uid), mapOf("type" to "typing", "chatId" to chat.id, "uid" to me.uid, "isTyping" to isTyping))
}

private fun StandInServer.myMessage(c: Ctx, id: String): Pair<Chat, Message> {
    for (chat in state.chats.values) {
        if (c.me.uid != chat.a && c.me.uid != chat.b) continue
        state.visibleMessages(chat, c.me.uid).firstOrNull { it.id == id }?.let { return chat to it }
    }
    fail(404, "MESSAGE_NOT_FOUND", "No such message")
}

private fun StandInServer.chatItem(chat: Chat, me: Account): Map<String, Any?> {
    val other = state.user(chat.other(me.uid))
    val messages = state.visibleMessages(chat, me.uid)
    val last = messages.lastOrNull()
    val readAt = chat.readAt[me.uid] ?: 0L
    return mapOf("chatId" to chat.id, "otherUid" to other.uid, "otherUsername" to (other.username ?: ""), "otherAvatarUrl" to other.picture,
        "lastMessage" to last?.text, "lastMessageAt" to last?.timestamp, "lastSenderId" to last?.from,
        "unreadCount" to messages.count { it.from != me.uid && it.timestamp > readAt }, "pinned" to (me.uid in chat.pinnedBy),
        "hasActiveMoment" to (state.liveMoment(other.uid) != null), "createdAt" to chat.createdAt,
        "lastMessageType" to (last?.type ?: "text"), "lastCallType" to last?.callType, "lastCallOutcome" to last?.callOutcome,
        "closed" to !state.areFriends(chat.a, chat.b))
}
