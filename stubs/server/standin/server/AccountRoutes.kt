// Stand-in for the app's backend: sign-in, sessions, own profile, settings, notifications, presence and devices.
package standin.server

import java.time.LocalDate

private val USERNAME = Regex("[A-Za-z0-9_.]{3,20}")
private val GENDERS = listOf("Male", "Female", "Alien")

internal fun StandInServer.authRoutes() {
    route("POST", "/auth/google", auth = false) { c ->
        val claims = claims(c.str("idToken") ?: c.str("accessToken"), "stand-in-google", "stand-in-firebase")
            ?: fail(401, "INVALID_TOKEN", "The Google ID token was not accepted")
        val email = claims.str("email")!!
        val existing = state.byEmail(email)
        val account = existing ?: run {
            val sub = claims.str("sub") ?: sha256(email).take(16)
            var uid = if (claims.str("iss") == "stand-in-google") "fb_$sub" else sub
            while (uid in state.accounts) uid += "_"
            Account(uid, email, state.now()).also { state.accounts[uid] = it }
        }
        claims.str("name")?.let { account.name = it }
        claims.str("picture")?.let { account.picture = it }
        val deviceId = c.str("deviceId") ?: "unknown"
        state.sessions.values.filter { it.uid == account.uid && it.deviceId == deviceId }.forEach { it.live = false }
        val session = Session(state.id("ses"), account.uid, deviceId, c.str("platform") ?: "android", state.now())
        state.sessions[session.id] = session
        account.lastActionAt = state.now()
        authReply(session, account, isNew = existing == null)
    }

    route("POST", "/auth/refresh", auth = false) { c ->
        val token = c.need("refreshToken")
        val session = state.sessions.values.firstOrNull { it.live && it.refreshToken == token } ?: fail(401, "INVALID_REFRESH_TOKEN", "Session ended")
        authReply(session, state.user(session.uid), isNew = false)
    }

    // AuthInterceptor sends this call without headers; a session id that does come along is ended.
    route("POST", "/auth/logout", auth = false) { c ->
        c.header("X-Session-Id")?.let { state.sessions[it]?.live = false }
        null
    }

    route("GET", "/profile") { c -> state.profileDto(c.me, c.base, c.me.uid) }

    route("POST", "/profile/update") { c -> updateProfile(c) }

    route("POST", "/username/check") { c ->
        val name = c.need("username").trim()
        val owner = state.accounts.values.firstOrNull { !it.deleted && it.username.equals(name, ignoreCase = true) }
        when {
            !USERNAME.matches(name) -> mapOf("available" to false, "reason" to "invalid")
            owner != null && owner != c.me -> mapOf("available" to false, "reason" to "taken")
            else -> mapOf("available" to true)
        }
    }

    route("GET", "/settings") { c -> c.me.settings }

    route("POST", "/settings/update") { c ->
        c.me.settings.keys.toList().forEach { key -> c.body.bool(key)?.let { c.me.settings[key] = it } }
        mapOf("success" to true, "settings" to c.me.settings)
    }

    route("POST", "/settings/delete-account") { c ->
        if (c.str("confirm") != "DELETE") fail(400, "CONFIRMATION_REQUIRED", "Type DELETE to confirm")
        if (state.txs.any { it.uid == c.me.uid && it.type == "withdrawal" && it.status == "pending" }) {
            fail(409, "PENDING_WITHDRAWAL", "A withdrawal is still pending")
        }
        deleteAccount(c.me)
        null
    }

    route("GET", "/sessions/list") { c ->
        val sessions = state.sessions.values.filter { it.uid == c.me.uid && it.live }.sortedByDescending { it.lastActiveAt }
        mapOf("sessions" to sessions.map {
            mapOf("sessionId" to it.id, "deviceId" to it.deviceId, "platform" to it.platform, "createdAt" to it.createdAt,
                "lastActiveAt" to it.lastActiveAt, "current" to (it == c.session))
        })
    }

    route("POST", "/sessions/revoke") { c ->
        val session = state.sessions[c.need("sessionId")]?.takeIf { it.uid == c.me.uid && it.live }
            ?: fail(404, "SESSION_NOT_FOUND", "No such session")
        session.live = false
        null
    }

    route("POST", "/sessions/revokeAll") { c ->
        val others = state.sessions.values.filter { it.uid == c.me.uid && it.live && it != c.session }
        others.forEach { it.live = false }
        mapOf("success" to true, "revoked" to others.size)
    }

    route("GET", "/notifications") { c ->
        val before = c.queryLong("before") ?: Long.MAX_VALUE
        val mine = state.notes.filter { it.uid == c.me.uid && it.timestamp < before }.sortedByDescending { it.timestamp }.take(20)
        mapOf("notifications" to mine.map { n ->
            val from = n.from?.let { state.accounts[it] }
            mapOf("id" to n.id, "type" to n.type, "fromUid" to n.from, "fromUsername" to from?.username, "fromAvatarUrl" to null,
                "fromGoogleProfilePictureUrl" to from?.picture, "message" to n.message, "read" to n.read, "timestamp" to n.timestamp) + n.extra
        })
    }

    route("GET", "/notifications/unread-count") { c -> mapOf("count" to state.notes.count { it.uid == c.me.uid && !it.read }) }

    route("POST", "/notifications/read") { c ->
        val id = c.str("id")
        state.notes.filter { it.uid == c.me.uid && (c.body.bool("all") == true || it.id == id) }.forEach { it.read = true }
        null
    }

    route("GET", "/presence/status") { c -> state.user(c.query("uid")).let { state.presenceDto(it.uid) } }

    route("POST", "/presence/update") { null }

    route("POST", "/device/register") { c ->
        c.me.devices += c.need("token")
        null
    }
}

private fun StandInServer.authReply(session: Session, account: Account, isNew: Boolean) = mapOf(
    "token" to "at_" + sha256("${session.id}:access").take(32), "refreshToken" to session.refreshToken, "sessionId" to session.id,
    "deviceId" to session.deviceId, "uid" to account.uid, "isNewUser" to (isNew || account.username == null),
    "isNewAccount" to isNew, "googleProfilePictureUrl" to account.picture, "profilePictureNote" to null)

private fun StandInServer.updateProfile(c: Ctx): Map<String, Any?> {
    val me = c.me
    val now = state.now()
    val username = c.str("username")?.trim()?.takeIf { it.isNotEmpty() && it != me.username }
    val gender = c.str("gender")?.takeIf { it.isNotEmpty() && !it.equals(me.gender, ignoreCase = true) }
    val bio = c.str("bio")
    val birthday = c.str("birthday")?.takeIf { it.isNotEmpty() }
    if (username != null) {
        if (!USERNAME.matches(username)) fail(400, "INVALID_USERNAME", "Usernames have 3 to 20 letters, digits, '_' or '.'", "field" to "username")
        if (state.accounts.values.any { !it.deleted && it != me && it.username.equals(username, ignoreCase = true) }) {
            fail(409, "USERNAME_TAKEN", "That username is taken", "field" to "username")
        }
        val limit = state.limit(me.usernameChanges, Rules.USERNAME_CHANGES_PER_30_DAYS, 30 * DAY)
        if (me.username != null && limit["remaining"] == 0) fail(429, "USERNAME_CHANGE_LIMIT", "Username changed too often", "resetsAt" to limit["resetsAt"])
    }
    if (bio != null && bio.codePointCount(0, bio.length) > Rules.BIO_MAX) fail(400, "BIO_TOO_LONG", "Bio is too long", "field" to "bio")
    if (gender != null) {
        if (GENDERS.none { it.equals(gender, ignoreCase = true) }) fail(400, "INVALID_GENDER", "Unknown gender", "field" to "gender")
        val limit = state.limit(me.genderChanges, Rules.GENDER_CHANGES_PER_YEAR, 365 * DAY)
        if (me.gender.isNotEmpty() && limit["remaining"] == 0) fail(429, "GENDER_CHANGE_LIMIT", "Gender changed too often", "resetsAt" to limit["resetsAt"])
    }
    if (birthday != null) {
        if (runCatching { LocalDate.parse(birthday) }.isFailure) fail(400, "BIRTHDAY_INVALID_FORMAT", "Birthday must be YYYY-MM-DD", "field" to "birthday")
        if ((state.age(birthday) ?: 0) < Rules.MIN_AGE) fail(400, "BIRTHDAY_TOO_YOUNG", "Too young", "minAge" to Rules.MIN_AGE)
    }
    if (username != null) {
        if (me.username != null) me.usernameChanges += now
        me.username = username
    }
    if (gender != null) {
        if (me.gender.isNotEmpty()) me.genderChanges += now
        me.gender = GENDERS.first { it.equals(gender, ignoreCase = true) }
    }
    bio?.let { me.bio = it }
    birthday?.let { me.birthday = it }
    return mapOf("success" to true, "profile" to mapOf("uid" to me.uid, "username" to (me.username ?: ""), "bio" to me.bio,
        "gender" to me.gender, "birthday" to me.birthday, "avatarUrl" to null))
}

/** Deletes [a]: sessions end, friendships and pending requests go (requests refunded), sockets close. */
internal fun StandInServer.deleteAccount(a: Account) {
    a.deleted = true
    state.sessions.values.filter { it.uid == a.uid }.forEach { it.live = false }
    state.friendships.keys.removeAll { a.uid in it.split('|') }
    state.requests.filter { it.status == "pending" && (it.from == a.uid || it.to == a.uid) }.forEach { r ->
        r.status = "cancelled"
        state.account(r.from)?.let { state.credit(it, r.amountMilli, "message_request_refund", null) }
    }
    state.sockets.filter { it.uid == a.uid }.forEach { it.ws.close(1000, "Account deleted") }
}
