// Stand-in for the app's backend: user search, public profiles, friends and paid message requests.
package standin.server

internal fun StandInServer.socialRoutes() {
    route("GET", "/search") { c ->
        val q = c.query("query").orEmpty().trim().removePrefix("@")
        if (q.isEmpty()) return@route emptyList<Any>()
        state.accounts.values.filter { !it.deleted && it != c.me && it.username?.contains(q, ignoreCase = true) == true }
            .sortedBy { it.username!!.length }.take(20).map { a ->
                mapOf("uid" to a.uid, "username" to a.username, "avatarUrl" to null, "googleProfilePictureUrl" to a.picture,
                    "hasActiveMoment" to (state.liveMoment(a.uid) != null), "bio" to a.bio,
                    "gender" to a.gender.takeIf { a.settings["hideGender"] != true },
                    "birthday" to a.birthday.takeIf { a.settings["hideBirthday"] != true })
            }
    }

    route("GET", "/profile/public/{uid}") { c -> publicProfile(c, c.param("uid")) }
    route("GET", "/profile/view") { c -> publicProfile(c, c.query("targetUid")) }

    route("GET", "/gifts/summary/{uid}") { c ->
        val uid = state.user(c.param("uid")).uid
        fun summary(list: List<Gift>) = list.groupBy { it.item }.map { (item, g) ->
            mapOf("giftId" to item.id, "name" to item.name, "image" to item.image, "count" to g.size)
        }.sortedByDescending { it["count"] as Int }
        mapOf("sent" to summary(state.gifts.filter { it.from == uid }), "received" to summary(state.gifts.filter { it.to == uid }))
    }

    route("GET", "/friends/list") { c -> state.friendsOf(c.me.uid).map { state.profileDto(state.user(it), c.base, c.me.uid) } }

    route("GET", "/friends/check") { c -> mapOf("friend" to state.areFriends(c.me.uid, c.query("targetUid").orEmpty())) }

    route("GET", "/friends/since") { c ->
        val since = state.friendsSince(c.me.uid, c.query("targetUid").orEmpty()) ?: fail(404, "NOT_FRIENDS", "You are not friends")
        mapOf("since" to since, "days" to ((state.now() - since) / DAY).toInt())
    }

    route("GET", "/friends/can-remove") { c ->
        val days = unfriendDaysRemaining(c.me.uid, c.query("targetUid").orEmpty())
        mapOf("canRemove" to (days == 0), "daysRemaining" to (days ?: 0))
    }

    route("POST", "/friends/remove") { c ->
        val target = c.need("targetUid")
        val days = unfriendDaysRemaining(c.me.uid, target) ?: fail(404, "NOT_FRIENDS", "You are not friends")
        if (days > 0) fail(403, "UNFRIEND_LOCKED", "You can unfriend in $days days", "daysRemaining" to days)
        state.friendships.remove(state.pairKey(c.me.uid, target))
        null
    }

    route("POST", "/requests/send") { c ->
        val target = state.user(c.need("toUid"))
        val me = c.me
        if (target == me) fail(400, null, "You cannot send a request to yourself")
        if (state.areFriends(me.uid, target.uid)) fail(409, "ALREADY_FRIENDS", "You are already friends")
        if (state.pendingRequest(me.uid, target.uid) != null || state.pendingRequest(target.uid, me.uid) != null) {
            fail(409, null, "There is already an active request between you")
        }
        checkFriendLimits(me, target)
        state.debit(me, Rules.REQUEST_PRICE_MILLI, "message_request", "@${target.username ?: target.uid}")
        val request = Request(state.id("req"), me.uid, target.uid, Rules.REQUEST_PRICE_MILLI, state.now())
        state.requests += request
        state.notify(target.uid, "message_request", me, "${me.username ?: me.name} sent you a message request")
        mapOf("success" to true, "requestId" to request.id, "newBalanceMilli" to me.balanceMilli)
    }

    route("GET", "/requests/list") { c ->
        val incoming = state.requests.filter { it.to == c.me.uid && it.status == "pending" }.mapNotNull { state.account(it.from) }
        mapOf("requests" to incoming.map { a ->
            mapOf("uid" to a.uid, "username" to (a.username ?: ""), "avatarUrl" to null, "bio" to a.bio, "gender" to a.gender, "birthday" to a.birthday)
        })
    }

    route("GET", "/requests/status") { c ->
        val other = c.query("targetUid").orEmpty()
        val out = state.pendingRequest(c.me.uid, other)
        val incoming = state.pendingRequest(other, c.me.uid)
        when {
            state.areFriends(c.me.uid, other) -> mapOf("status" to "friends", "requestId" to null)
            out != null -> mapOf("status" to "pending_outgoing", "requestId" to out.id)
            incoming != null -> mapOf("status" to "pending_incoming", "requestId" to incoming.id)
            else -> mapOf("status" to "none", "requestId" to null)
        }
    }

    route("POST", "/requests/cancel") { c ->
        val request = state.requests.firstOrNull { it.id == c.need("requestId") && it.from == c.me.uid && it.status == "pending" }
            ?: fail(404, "REQUEST_NOT_FOUND", "No such pending request")
        request.status = "cancelled"
        state.credit(c.me, request.amountMilli, "message_request_refund", null)
        mapOf("success" to true, "newBalanceMilli" to c.me.balanceMilli)
    }

    route("POST", "/requests/confirm") { c ->
        val request = incomingRequest(c)
        val from = state.user(request.from)
        checkFriendLimits(c.me, from)
        request.status = "accepted"
        state.befriend(from.uid, c.me.uid, state.now())
        state.credit(c.me, request.amountMilli, "message_request_income", "@${from.username ?: from.uid}")
        val chatId = state.chatId(from.uid, c.me.uid)
        state.notify(from.uid, "message_request_accepted", c.me, "${c.me.username ?: c.me.name} accepted your message request", "chatId" to chatId)
        mapOf("success" to true, "chatId" to chatId)
    }

    route("POST", "/requests/reject") { c ->
        val request = incomingRequest(c)
        request.status = "rejected"
        state.account(request.from)?.let { from ->
            state.credit(from, request.amountMilli, "message_request_refund", null)
            state.notify(from.uid, "message_request_rejected", c.me, "${c.me.username ?: c.me.name} declined your message request",
                "amount" to usdt(request.amountMilli))
        }
        null
    }
}

private fun StandInServer.incomingRequest(c: Ctx): Request =
    state.pendingRequest(c.need("fromUid"), c.me.uid) ?: fail(404, "REQUEST_NOT_FOUND", "No such pending request")

private fun StandInServer.checkFriendLimits(me: Account, other: Account) {
    if (state.friendsOf(me.uid).size >= Rules.MAX_FRIENDS) fail(403, "FRIENDS_LIMIT_SELF", "Your circle is full", "maxFriends" to Rules.MAX_FRIENDS)
    if (state.friendsOf(other.uid).size >= Rules.MAX_FRIENDS) fail(403, "FRIENDS_LIMIT_TARGET", "Their circle is full", "maxFriends" to Rules.MAX_FRIENDS)
}

/** Days until the friendship of [a] and [b] may be ended (0 = now), or null when they are not friends. */
private fun StandInServer.unfriendDaysRemaining(a: String, b: String): Int? {
    val since = state.friendsSince(a, b) ?: return null
    val left = since + Rules.UNFRIEND_LOCK_DAYS * DAY - state.now()
    return if (left <= 0) 0 else ((left + DAY - 1) / DAY).toInt()
}

private fun StandInServer.publicProfile(c: Ctx, uid: String?): Map<String, Any?> {
    val a = state.user(uid)
    val me = c.me.uid
    val mutual = state.friendsOf(a.uid).intersect(state.friendsOf(me).toSet()).mapNotNull { state.account(it) }
    return state.profileDto(a, c.base, me) - listOf("email", "birthday", "limits") + mapOf(
        "age" to state.age(a.birthday).takeIf { a.settings["hideBirthday"] != true },
        "mutualFriendsCount" to mutual.size,
        "mutualFriends" to mutual.map { mapOf("uid" to it.uid, "username" to it.username, "googleProfilePictureUrl" to it.picture) },
        "joinedAt" to a.createdAt, "presence" to state.presenceDto(a.uid), "isFriend" to state.areFriends(me, a.uid),
        "isPendingOutgoing" to (state.pendingRequest(me, a.uid) != null),
        "isPendingIncoming" to (state.pendingRequest(a.uid, me) != null))
}
