// Stand-in for the app's backend: its in-memory state (accounts, sessions, friendships, posts, moments, chats,
// files, gifts, wallets, calls, notifications) and the rules shared by several endpoints.
package standin.server

import java.security.MessageDigest
import java.time.LocalDate
import java.time.Period
import okhttp3.WebSocket

internal const val DAY = 24 * 60 * 60 * 1000L

/** The server's own settings: prices, limits and the update manifest. */
internal object Rules {
    const val REQUEST_PRICE_MILLI = 1_000L
    const val MAX_FRIENDS = 100
    const val UNFRIEND_LOCK_DAYS = 3
    const val USERNAME_CHANGES_PER_30_DAYS = 2
    const val GENDER_CHANGES_PER_YEAR = 1
    const val MIN_AGE = 13
    const val BIO_MAX = 200
    const val POST_MAX = 500
    const val MEDIA_POST_TTL = DAY
    const val MOMENT_TTL = DAY
    const val MEDIA_CARD_PRICE_MILLI = 5_000L
    const val MEDIA_CARD_POSTS = 30
    const val MEDIA_CARD_CYCLE = 30 * DAY
    const val DOWNLOAD_CARD_PRICE_MILLI = 1_000L
    const val DOWNLOAD_CARD_DURATION = 30 * DAY
    const val STORAGE_LIMIT_BYTES = 200L * 1024 * 1024
    const val GIFT_FEE_PERCENT = 20
    const val MIN_DEPOSIT = 10
    const val DEPOSIT_CONFIRMATIONS = 12
    const val CHALLENGE_SECONDS = 600
    const val MIN_WITHDRAW_MILLI = 50_000L
    const val MAX_WITHDRAW_MILLI = 300_000L
    const val WEEKLY_WITHDRAW_MILLI = 1_000_000L
    const val WITHDRAW_SETTLE = 60_000L
    const val CALL_RING_TIMEOUT = 45_000L
    const val CARD_MONTHLY_CAP = 3
    const val CARD_INVENTORY = 1_000
    const val CARD_VALIDITY = 30 * DAY
    val MEDALS = listOf("bronze" to 10, "silver" to 50, "blue" to 100, "gold" to 500)
    fun reactionPriceMilli(type: String) = when (type) { "epic" -> 300L; "inspiring" -> 200L; else -> 100L }
}

internal class Account(val uid: String, val email: String, val createdAt: Long) {
    var name: String? = null
    var picture: String? = null
    var username: String? = null
    var bio = ""
    var gender = ""
    var birthday = ""
    var country: String? = null
    var balanceMilli = 0L
    var deleted = false
    var lastActionAt: Long? = null
    val settings = linkedMapOf("hideBirthday" to false, "hideGender" to false, "hideFriends" to false,
        "hideCountry" to false, "pushEnabled" to true, "soundEnabled" to true)
    val usernameChanges = mutableListOf<Long>()
    val genderChanges = mutableListOf<Long>()
    val devices = mutableSetOf<String>()
    var verifiedAddress: String? = null
    var challenge: Triple<String, String, Long>? = null // address, nonce, expiresAt
    var mediaCardAt: Long? = null
    var mediaCardUsed = 0
    var downloadCardAt: Long? = null
    val seenPosts = mutableSetOf<String>()
    val medals = linkedMapOf<String, Pair<Int, Long>>() // type → count, first awarded at
    val cards = mutableListOf<Card>()
    val depositAddress: String get() = "0x" + sha256("deposit:$uid").take(40)
}

internal class Session(val id: String, val uid: String, val deviceId: String, val platform: String, val createdAt: Long) {
    var lastActiveAt = createdAt
    var live = true
    val refreshToken = "rt_" + sha256("$id:refresh").take(32)
}

internal class Request(val id: String, val from: String, val to: String, val amountMilli: Long, val createdAt: Long) {
    var status = "pending"
}

internal class Post(val id: String, val uid: String, var text: String, val timestamp: Long, val clientId: String?) {
    var editedAt: Long? = null
    var mediaType: String? = null
    var mediaFile: String? = null
    var posterFile: String? = null
    var expiresAt: Long? = null
    val counts = linkedMapOf("heart" to 0, "inspiring" to 0, "epic" to 0)
    val reactions = mutableMapOf<String, String>() // uid → last reaction
    val giftsCount get() = counts.values.sum()
}

internal class Moment(val id: String, val uid: String, val mediaType: String, val file: String, val durationSec: Int?,
                      var caption: String?, val createdAt: Long) {
    val expiresAt = createdAt + Rules.MOMENT_TTL
    val views = linkedMapOf<String, Long>()
    var giftsCount = 0
}

internal class Chat(val id: String, val a: String, val b: String, val createdAt: Long) {
    val messages = mutableListOf<Message>()
    val pinnedBy = mutableSetOf<String>()
    val deletedAt = mutableMapOf<String, Long>()
    val readAt = mutableMapOf<String, Long>()
    val typingUntil = mutableMapOf<String, Long>()
    fun other(uid: String) = if (uid == a) b else a
}

internal class Message(val id: String, val chatId: String, val from: String, val text: String, val timestamp: Long,
                       val type: String = "text") {
    var seen = false
    var callType: String? = null
    var callOutcome: String? = null
    var durationSec: Int? = null
    var mediaUrl: String? = null
    var mediaPublicId: String? = null
    var heardAt: Long? = null
}

internal class Blob(val id: String, val owner: String, val kind: String, val contentType: String, val data: ByteArray)

internal class Gift(val id: String, val from: String, val to: String, val item: CatalogItem, val timestamp: Long) {
    var claimedAt: Long? = null
}

internal class Tx(val id: String, val uid: String, val type: String, val amountMilli: Long, val timestamp: Long, val meta: String?,
                  var status: String, val txHash: String? = null, val requestId: String? = null)

internal class Card(val id: String, val typeId: String, val purchasedAt: Long, val secondsTotal: Int) {
    var secondsRemaining = secondsTotal
    val expiresAt = purchasedAt + Rules.CARD_VALIDITY
}

internal class CallRecord(val id: String, val chatId: String, val caller: String, val receiver: String, val type: String, val startedAt: Long) {
    var status = "ringing"
    var answeredAt: Long? = null
    val room = "room_$id"
    val tokens = mutableMapOf<String, String>() // room token → uid
    val peers = mutableListOf<Peer>()
}

internal class Note(val id: String, val uid: String, val type: String, val from: String?, val message: String, val timestamp: Long,
                    val extra: Map<String, Any?>) {
    var read = false
}

internal class Socket(val uid: String, val chatId: String, val ws: WebSocket)

internal class CatalogItem(val id: String, val category: String, val priceMilli: Long) {
    val name = id.split('-').joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
    val image = "/gift/$category/$id.png"
    val feeMilli = priceMilli * Rules.GIFT_FEE_PERCENT / 100
    val receiverMilli = priceMilli - feeMilli
}

internal fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

internal fun usdt(milli: Long): Double = milli / 1000.0

/** All of the server's data; every access holds its monitor (StandInServer synchronizes on it). */
internal class State(val server: StandInServer) {
    var clockOffset = 0L
    fun now() = System.currentTimeMillis() + clockOffset

    private var lastTick = 0L

    /** [now], but never the same value twice, so that paging by time skips nothing. */
    fun tick() = maxOf(now(), lastTick + 1).also { lastTick = it }

    private var seq = 0
    fun id(prefix: String) = "${prefix}_${(++seq).toString(36)}${sha256("$prefix$seq${now()}").take(6)}"

    val accounts = linkedMapOf<String, Account>()
    val sessions = linkedMapOf<String, Session>()
    val friendships = linkedMapOf<String, Long>() // "uidA|uidB" (sorted) → since
    val requests = mutableListOf<Request>()
    val posts = linkedMapOf<String, Post>()
    val moments = mutableListOf<Moment>()
    val chats = linkedMapOf<String, Chat>()
    val files = linkedMapOf<String, Blob>()
    val gifts = mutableListOf<Gift>()
    val txs = mutableListOf<Tx>()
    val calls = linkedMapOf<String, CallRecord>()
    val notes = mutableListOf<Note>()
    val pushes = mutableListOf<Pair<String, Map<String, String>>>()
    val sockets = mutableListOf<Socket>()
    val chainTransfers = linkedMapOf<String, com.google.gson.JsonObject>() // tx hash (lower case) → transfer
    val creditedTransfers = mutableSetOf<String>()
    var version: Any = mapOf("latestVersionCode" to 1, "latestVersionName" to "1.0.0",
        "notes" to mapOf("en" to "Stand-in server build"))

    val catalog: List<CatalogItem> = listOf(
        "drinks" to "tea coffee matcha beer slush milkshake wine",
        "nourishment" to "croissant chips popcorn salad noodles hotdog pasta pizza chicken-wings",
        "ice-cream-dessert" to "donuts cupcake lemon-cone colorful-cone strawberry-cone chocolate-cone macarons chocolate",
        "bouquets" to "springy whites tulips blue pink valentine sunrise",
        "wears" to "classic cowboy cowgirl golden-boot glass-slipper red-glass",
        "lady-watches" to "lavinish tulex queenx",
        "men-watches" to "wolfey lionex black-panther",
        "luxuries" to "perfume golden-earrings gem-earrings evermore diamond-bracelet emerald-bracelet red-gems-bracelet gemstone money",
        "lost-found" to "magic-wand dream-mirror aladdin-lamp",
    ).flatMapIndexed { c, (category, ids) ->
        ids.split(' ').mapIndexed { i, id -> CatalogItem(id, category, (c + 1) * 1_000L + i * 500L) }
    }

    fun byEmail(email: String) = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) && !it.deleted }
    fun account(uid: String?) = accounts[uid]?.takeIf { !it.deleted }
    fun user(uid: String?) = account(uid) ?: fail(404, "USER_NOT_FOUND", "No such user")

    // ── Friends ──────────────────────────────────────────────────────────────────────────────────

    fun pairKey(a: String, b: String) = listOf(a, b).sorted().joinToString("|")
    fun friendsSince(a: String, b: String) = friendships[pairKey(a, b)]
    fun areFriends(a: String, b: String) = friendsSince(a, b) != null
    fun friendsOf(uid: String) = friendships.keys.mapNotNull { k ->
        val (x, y) = k.split('|')
        (if (x == uid) y else if (y == uid) x else null)?.takeIf { account(it) != null }
    }

    fun befriend(a: String, b: String, since: Long) {
        friendships[pairKey(a, b)] = since
        ensureChat(a, b)
    }

    fun pendingRequest(from: String, to: String) = requests.firstOrNull { it.from == from && it.to == to && it.status == "pending" }

    // ── Chats ────────────────────────────────────────────────────────────────────────────────────

    /** The app's canonical chat id: "chat_" + both uids sorted, joined by "_" (ChatRepository.getCanonicalChatId). */
    fun chatId(a: String, b: String): String = listOf(a, b).sorted().let { "chat_${it[0]}_${it[1]}" }

    fun ensureChat(a: String, b: String): Chat = chats.getOrPut(chatId(a, b)) { Chat(chatId(a, b), a, b, now()) }

    /** The chat with this id that [me] is in: an existing one, or the canonical chat with one of [me]'s friends. */
    fun chatFor(chatId: String?, me: Account): Chat {
        chats[chatId]?.let { if (me.uid == it.a || me.uid == it.b) return it else fail(403, "FORBIDDEN", "Not a member of this chat") }
        val friend = friendsOf(me.uid).firstOrNull { chatId(me.uid, it) == chatId } ?: fail(404, "CHAT_NOT_FOUND", "No such chat")
        return ensureChat(me.uid, friend)
    }

    fun visibleMessages(chat: Chat, uid: String): List<Message> {
        val after = chat.deletedAt[uid] ?: Long.MIN_VALUE
        return chat.messages.filter { it.timestamp > after }
    }

    /** Adds a message; pushes it to the other party's open sockets (and the sender's when [echo]) and to their devices. */
    fun postMessage(chat: Chat, from: Account, text: String, type: String, echo: Boolean, setup: (Message) -> Unit = {}): Message {
        val last = chat.messages.lastOrNull()?.timestamp ?: 0L
        val msg = Message(id("msg"), chat.id, from.uid, text, maxOf(now(), last + 1), type).also(setup)
        chat.messages += msg
        chat.typingUntil.remove(from.uid)
        val frame = mapOf("type" to "message", "chatId" to chat.id, "message" to messageDto(msg))
        val other = chat.other(from.uid)
        sendTo(other, frame)
        if (echo) sendTo(from.uid, frame)
        val preview = when (type) { "voice" -> "🎤 Voice message"; "photo" -> "📷 Photo"; else -> text }
        if (type != "call") push(other, "chat_message", from, "chatId" to chat.id, "messageText" to preview)
        return msg
    }

    fun messageDto(m: Message) = mapOf("id" to m.id, "chatId" to m.chatId, "fromUid" to m.from, "text" to m.text,
        "timestamp" to m.timestamp, "seen" to m.seen, "type" to m.type, "callType" to m.callType, "callOutcome" to m.callOutcome,
        "durationSec" to m.durationSec, "mediaUrl" to m.mediaUrl, "mediaPublicId" to m.mediaPublicId, "viewedAt" to m.heardAt)

    // ── Realtime: sockets, device pushes, notifications ──────────────────────────────────────────

    fun sendTo(uid: String, frame: Map<String, Any?>) {
        val text = server.gson.toJson(frame)
        sockets.filter { it.uid == uid }.forEach { it.ws.send(text) }
    }

    fun online(uid: String): Boolean {
        val last = accounts[uid]?.lastActionAt ?: return false
        return sockets.any { it.uid == uid } || now() - last < 2 * 60_000L
    }

    /** Records the FCM data message that would go to [to]'s registered devices (StandInServer.takePushes). */
    fun push(to: String, type: String, from: Account?, vararg data: Pair<String, Any?>) {
        val target = account(to) ?: return
        if (target.devices.isEmpty() || target.settings["pushEnabled"] != true) return
        val payload = linkedMapOf("type" to type, "recipientUid" to to)
        if (from != null) payload += mapOf("fromUid" to from.uid, "senderName" to (from.username ?: from.name ?: ""))
        data.forEach { (k, v) -> if (v != null) payload[k] = v.toString() }
        pushes += to to payload
    }

    fun notify(to: String, type: String, from: Account?, message: String, vararg extra: Pair<String, Any?>) {
        if (account(to) == null) return
        notes += Note(id("ntf"), to, type, from?.uid, message, tick(), extra.toMap())
        push(to, type, from, *extra)
    }

    /** Removes the media posts whose 24 hours are over, telling each author (photo_post_expired, video_post_expired). */
    fun expirePosts() = posts.values.filter { p -> p.expiresAt?.let { it <= now() } == true }.forEach { p ->
        posts.remove(p.id)
        notify(p.uid, "${p.mediaType}_post_expired", null, "Your ${p.mediaType} post has expired", "postId" to p.id)
    }

    // ── Wallet ───────────────────────────────────────────────────────────────────────────────────

    fun debit(a: Account, milli: Long, type: String, meta: String?) {
        if (milli > a.balanceMilli) fail(402, "INSUFFICIENT_BALANCE", "Insufficient balance")
        a.balanceMilli -= milli
        txs += Tx(id("tx"), a.uid, type, milli, tick(), meta, "completed")
        balanceChanged(a)
    }

    fun credit(a: Account, milli: Long, type: String, meta: String?, txHash: String? = null) {
        a.balanceMilli += milli
        txs += Tx(id("tx"), a.uid, type, milli, tick(), meta, "completed", txHash)
        balanceChanged(a)
    }

    fun balanceChanged(a: Account) = sendTo(a.uid, mapOf("type" to "token_balance", "uid" to a.uid,
        "newBalanceMilli" to a.balanceMilli, "balanceUSDT" to usdt(a.balanceMilli)))

    // ── Profiles ─────────────────────────────────────────────────────────────────────────────────

    fun age(birthday: String): Int? = try {
        Period.between(LocalDate.parse(birthday), LocalDate.now()).years
    } catch (e: Exception) {
        null
    }

    fun liveMoment(uid: String) = moments.firstOrNull { it.uid == uid && it.expiresAt > now() }

    fun livePosts(uid: String? = null) = posts.values
        .filter { (uid == null || it.uid == uid) && account(it.uid) != null && (it.expiresAt ?: Long.MAX_VALUE) > now() }
        .sortedByDescending { it.timestamp }

    fun fileUrl(base: String, fileId: String?) = fileId?.let { "$base/files/$it" }

    fun postDto(p: Post, viewer: String, base: String): Map<String, Any?> {
        val author = accounts.getValue(p.uid)
        val media = fileUrl(base, p.mediaFile)
        return mapOf("id" to p.id, "uid" to p.uid, "username" to author.username, "avatarUrl" to null,
            "googleProfilePictureUrl" to author.picture, "text" to p.text, "timestamp" to p.timestamp, "editedAt" to p.editedAt,
            "hashtags" to hashtags(p.text), "giftsCount" to p.giftsCount, "isGifted" to (viewer in p.reactions),
            "photoUrl" to media.takeIf { p.mediaType == "photo" }, "mediaType" to p.mediaType, "mediaUrl" to media,
            "videoUrl" to media.takeIf { p.mediaType == "video" }, "posterUrl" to fileUrl(base, p.posterFile),
            "expiresAt" to p.expiresAt, "myReaction" to p.reactions[viewer],
            "reactionCounts" to mapOf("heart" to p.counts["heart"], "inspire" to p.counts["inspiring"], "epic" to p.counts["epic"]),
            "country" to author.country.takeIf { author.settings["hideCountry"] != true })
    }

    fun hashtags(text: String) = Regex("#([\\p{L}\\p{N}_]+)").findAll(text).map { it.groupValues[1].lowercase() }.distinct().toList()

    fun medalsDto(a: Account) = a.medals.map { (type, v) ->
        mapOf("type" to type, "name" to type.replaceFirstChar(Char::uppercase), "icon" to null, "count" to v.first, "firstAwardedAt" to v.second)
    }

    fun giftsReceived(uid: String) = gifts.count { it.to == uid }

    fun profileDto(a: Account, base: String, viewer: String): Map<String, Any?> {
        val own = a.uid == viewer
        val hide = { key: String -> !own && a.settings[key] == true }
        return mapOf("uid" to a.uid, "email" to a.email.takeIf { own }, "username" to (a.username ?: ""), "bio" to a.bio,
            "gender" to a.gender.takeUnless { hide("hideGender") }, "birthday" to a.birthday.takeUnless { hide("hideBirthday") },
            "avatarUrl" to null, "googleProfilePictureUrl" to a.picture, "profilePictureNote" to null,
            "friendsCount" to friendsOf(a.uid).size.takeUnless { hide("hideFriends") }, "giftsCount" to giftsReceived(a.uid),
            "hasActiveMoment" to (liveMoment(a.uid) != null), "posts" to livePosts(a.uid).map { postDto(it, viewer, base) },
            "medals" to medalsDto(a), "country" to a.country.takeUnless { hide("hideCountry") },
            "limits" to if (own) limitsDto(a) else null)
    }

    fun limit(used: List<Long>, max: Int, window: Long): Map<String, Any?> {
        val recent = used.filter { it > now() - window }
        return mapOf("limit" to max, "used" to recent.size, "remaining" to (max - recent.size).coerceAtLeast(0),
            "resetsAt" to recent.minOrNull()?.plus(window))
    }

    fun limitsDto(a: Account) = mapOf("username" to limit(a.usernameChanges, Rules.USERNAME_CHANGES_PER_30_DAYS, 30 * DAY),
        "gender" to limit(a.genderChanges, Rules.GENDER_CHANGES_PER_YEAR, 365 * DAY))

    fun presenceDto(uid: String): Map<String, Any?> {
        val last = accounts[uid]?.lastActionAt
        return mapOf("online" to online(uid), "isOnline" to online(uid), "lastActionAt" to last, "lastActive" to last)
    }

    fun storageUsed(uid: String) = files.values.filter { it.owner == uid }.sumOf { it.data.size.toLong() }
}
