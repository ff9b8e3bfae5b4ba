// Stand-in for the app's backend: 24-hour moments (upload, views, gifts) and the gift catalog (send, receive, claim).
package standin.server

internal fun StandInServer.momentAndGiftRoutes() {
    route("GET", "/moments/can-upload") { c ->
        if (state.liveMoment(c.me.uid) != null) fail(429, "MOMENT_LIMIT_REACHED", "You already have an active moment")
        if (state.storageUsed(c.me.uid) >= Rules.STORAGE_LIMIT_BYTES) fail(429, "STORAGE_LIMIT_REACHED", "Storage limit reached")
        mapOf("ok" to true)
    }

    route("POST", "/moments/upload") { c ->
        if (state.liveMoment(c.me.uid) != null) fail(429, "MOMENT_LIMIT_REACHED", "You already have an active moment")
        val isVideo = "video" in c.parts
        val duration = c.parts["durationSec"]?.text?.trim()?.toIntOrNull()
        if (isVideo && (duration == null || duration !in 1..30)) fail(400, "INVALID_DURATION", "Video moments last 1 to 30 seconds")
        val blob = if (isVideo) upload(c, "video", listOf("video"), 50) else upload(c, "image", listOf("photo"), 10)
        val caption = c.parts["caption"]?.text?.trim()?.takeIf { it.isNotEmpty() }
        val moment = Moment(state.id("mom"), c.me.uid, if (isVideo) "video" else "photo", blob.id, duration.takeIf { isVideo },
            caption, state.now())
        state.moments += moment
        mapOf("success" to true, "id" to moment.id, "expiresAt" to moment.expiresAt, "caption" to caption,
            "mediaType" to moment.mediaType, "durationSec" to moment.durationSec)
    }

    route("GET", "/moments/me") { c -> mapOf("moment" to state.liveMoment(c.me.uid)?.let { momentDto(it, c.me, c.base) }) }

    route("DELETE", "/moments/me") { c ->
        state.moments.remove(state.liveMoment(c.me.uid) ?: fail(404, "NO_MOMENT", "No active moment"))
        null
    }

    route("PATCH", "/moments/me/caption") { c ->
        val moment = state.liveMoment(c.me.uid) ?: fail(404, "NO_MOMENT", "No active moment")
        moment.caption = c.str("caption")?.trim()?.takeIf { it.isNotEmpty() }
        null
    }

    route("GET", "/moments/feed") { c -> mapOf("moments" to visibleMoments(c.me).map { momentDto(it, c.me, c.base) }) }

    route("GET", "/moments/{id}/viewers") { c ->
        val moment = visibleMoment(c)
        if (moment.uid != c.me.uid) fail(403, "FORBIDDEN", "Only the author sees the viewers")
        mapOf("viewsCount" to moment.views.size, "viewers" to viewersDto(moment))
    }

    route("POST", "/moments/{id}/view") { c ->
        val moment = visibleMoment(c)
        if (moment.uid != c.me.uid) moment.views.putIfAbsent(c.me.uid, state.now())
        null
    }

    route("POST", "/moments/{id}/gift") { c ->
        val moment = visibleMoment(c)
        val gift = sendGift(c, moment.uid, c.str("type") ?: c.str("giftType"), "gift_moment")
        moment.giftsCount++
        mapOf("success" to true, "gift" to giftDto(gift), "newBalanceMilli" to c.me.balanceMilli)
    }

    route("GET", "/gift/catalog") {
        mapOf("gifts" to state.catalog.map {
            mapOf("id" to it.id, "name" to it.name, "image" to it.image, "price" to usdt(it.priceMilli),
                "platformFee" to usdt(it.feeMilli), "receiverAmount" to usdt(it.receiverMilli))
        })
    }

    route("POST", "/gift/send") { c ->
        val gift = sendGift(c, c.need("toUid"), c.str("type") ?: c.str("giftType"), "catalog_gift")
        mapOf("success" to true, "gift" to giftDto(gift), "newBalanceMilli" to c.me.balanceMilli)
    }

    route("GET", "/gift/received") { c ->
        val before = c.queryLong("before") ?: Long.MAX_VALUE
        state.gifts.filter { it.to == c.me.uid && it.timestamp < before }.sortedByDescending { it.timestamp }.take(50).map { g ->
            val from = state.accounts[g.from]
            mapOf("id" to g.id, "fromUid" to g.from, "fromUsername" to from?.username, "username" to from?.username,
                "fromAvatarUrl" to null, "fromGoogleProfilePictureUrl" to from?.picture, "googleProfilePictureUrl" to from?.picture,
                "toUid" to g.to, "type" to g.item.id, "giftName" to g.item.name, "image" to g.item.image, "price" to usdt(g.item.priceMilli),
                "receiverAmount" to usdt(g.item.receiverMilli), "timestamp" to g.timestamp, "claimed" to (g.claimedAt != null),
                "claimedAt" to g.claimedAt)
        }
    }

    route("POST", "/gift/{id}/claim") { c ->
        val gift = state.gifts.firstOrNull { it.id == c.param("id") && it.to == c.me.uid } ?: fail(404, "GIFT_NOT_FOUND", "No such gift")
        if (gift.claimedAt != null) fail(409, "ALREADY_CLAIMED", "This gift was already claimed")
        gift.claimedAt = state.now()
        state.credit(c.me, gift.item.receiverMilli, "gift_claim", gift.item.name)
        mapOf("success" to true, "giftId" to gift.id, "type" to gift.item.id, "image" to gift.item.image, "giftName" to gift.item.name,
            "receiverAmount" to usdt(gift.item.receiverMilli), "status" to "claimed",
            "message" to "${usdt(gift.item.receiverMilli)} USDT added to your wallet", "claimedAt" to gift.claimedAt)
    }
}

/** The live moments [me] can see: their own first, then their friends', newest first. */
internal fun StandInServer.visibleMoments(me: Account): List<Moment> {
    val friends = state.friendsOf(me.uid).toSet()
    return state.moments.filter { it.expiresAt > state.now() && (it.uid == me.uid || it.uid in friends) && state.account(it.uid) != null }
        .sortedWith(compareBy<Moment> { it.uid != me.uid }.thenByDescending { it.createdAt })
}

private fun StandInServer.visibleMoment(c: Ctx): Moment =
    visibleMoments(c.me).firstOrNull { it.id == c.param("id") } ?: fail(404, "MOMENT_NOT_FOUND", "This moment is gone")

private fun StandInServer.viewersDto(m: Moment) = m.views.entries.sortedByDescending { it.value }.map { (uid, at) ->
    val a = state.accounts[uid]
    mapOf("uid" to uid, "username" to a?.username, "avatarUrl" to null, "googleProfilePictureUrl" to a?.picture, "viewedAt" to at)
}

internal fun StandInServer.momentDto(m: Moment, viewer: Account, base: String): Map<String, Any?> {
    val a = state.user(m.uid)
    val own = m.uid == viewer.uid
    return mapOf("id" to m.id, "uid" to m.uid, "username" to a.username, "googleProfilePictureUrl" to a.picture, "avatarUrl" to null,
        "mediaType" to m.mediaType, "durationSec" to m.durationSec, "url" to state.fileUrl(base, m.file), "caption" to m.caption,
        "createdAt" to m.createdAt, "expiresAt" to m.expiresAt, "giftsCount" to m.giftsCount, "viewsCount" to m.views.size,
        "viewers" to if (own) viewersDto(m) else emptyList(), "hasActiveMoment" to true)
}

/** A catalog gift from the caller to [toUid]: the price is debited now, the receiver's share is credited when claimed. */
private fun StandInServer.sendGift(c: Ctx, toUid: String, type: String?, noteType: String): Gift {
    val to = state.user(toUid)
    if (to == c.me) fail(400, null, "You cannot send a gift to yourself")
    val item = state.catalog.firstOrNull { it.id == type } ?: fail(400, "INVALID_GIFT", "Unknown gift")
    state.debit(c.me, item.priceMilli, "gift_sent", "${item.name} → @${to.username ?: to.uid}")
    val gift = Gift(state.id("gift"), c.me.uid, to.uid, item, state.tick())
    state.gifts += gift
    state.notify(to.uid, noteType, c.me, "${c.me.username ?: c.me.name} sent you a gift: ${item.name}", "giftId" to gift.id,
        "giftType" to item.id, "amount" to usdt(item.receiverMilli))
    return gift
}

private fun StandInServer.giftDto(g: Gift) = mapOf("id" to g.id, "fromUid" to g.from, "fromUsername" to state.accounts[g.from]?.username,
    "toUid" to g.to, "type" to g.item.id, "giftId" to g.item.id, "giftName" to g.item.name, "image" to g.item.image,
    "price" to usdt(g.item.priceMilli), "platformFee" to usdt(g.item.feeMilli), "receiverAmount" to usdt(g.item.receiverMilli),
    "timestamp" to g.timestamp)
