// Stand-in for the app's backend: posts (text, photo, video), feeds, hashtags, paid reactions, media and download cards.
package standin.server

internal fun StandInServer.feedRoutes() {
    route("GET", "/feed") { c -> feed(c, state.livePosts()) }
    route("GET", "/feed/friends") { c ->
        val circle = state.friendsOf(c.me.uid).toSet() + c.me.uid
        feed(c, state.livePosts().filter { it.uid in circle })
    }
    route("GET", "/feed/hashtag") { c ->
        val tag = c.query("tag").orEmpty().removePrefix("#").lowercase()
        feed(c, state.livePosts().filter { tag in state.hashtags(it.text) }, paged = false)
    }

    route("GET", "/feed/autocomplete") { c ->
        val prefix = c.query("prefix").orEmpty().removePrefix("#").lowercase()
        tagCounts().filter { it.key.startsWith(prefix) }.entries.sortedByDescending { it.value }.take(10).map { it.key }
    }

    route("GET", "/feed/trending") {
        tagCounts().entries.sortedByDescending { it.value }.take(10).map { mapOf("tag" to it.key, "count" to it.value) }
    }

    route("POST", "/feed/seen") { c ->
        val ids = c.body.getAsJsonArray("postIds")?.map { it.asString }.orEmpty()
        mapOf("success" to true, "marked" to ids.count { it in state.posts && c.me.seenPosts.add(it) })
    }

    route("POST", "/feed/gift") { c -> giftPost(c, c.need("postId")) }
    route("POST", "/post/{id}/gift") { c -> giftPost(c, c.param("id")) }

    route("POST", "/post") { c ->
        val text = c.need("text").trim()
        if (text.length > Rules.POST_MAX) fail(400, "POST_TOO_LONG", "Post too long")
        val post = Post(state.id("post"), c.me.uid, text, state.tick(), null)
        state.posts[post.id] = post
        mapOf("success" to true, "post" to state.postDto(post, c.me.uid, c.base))
    }

    route("POST", "/post/photo") { c -> mediaPost(c, "photo") }
    route("POST", "/post/video") { c -> mediaPost(c, "video") }

    route("GET", "/post/media-status") { c ->
        val next = lastMediaPost(c.me)?.plus(Rules.MEDIA_POST_TTL)?.takeIf { it > state.now() }
        mapOf("canPost" to (next == null && mediaPostsLeft(c.me) > 0), "nextAvailableAt" to next,
            "storageFull" to (state.storageUsed(c.me.uid) >= Rules.STORAGE_LIMIT_BYTES))
    }

    route("POST", "/post/edit") { c ->
        val post = ownPost(c, c.need("postId"))
        val text = c.need("text").trim()
        if (text.length > Rules.POST_MAX) fail(400, "POST_TOO_LONG", "Post too long")
        post.text = text
        post.editedAt = state.now()
        mapOf("success" to true, "post" to state.postDto(post, c.me.uid, c.base))
    }

    route("POST", "/post/delete") { c ->
        state.posts.remove(ownPost(c, c.need("id")).id)
        null
    }

    route("GET", "/post/{id}/download") { c ->
        if (downloadCardExpiry(c.me)?.let { it > state.now() } != true) fail(403, "DOWNLOAD_CARD_REQUIRED", "A download card is needed")
        val post = state.posts[c.param("id")]?.takeIf { (it.expiresAt ?: Long.MAX_VALUE) > state.now() }
        val blob = state.files[post?.mediaFile] ?: fail(404, "MEDIA_NOT_FOUND", "This media is no longer available")
        bytes(blob.data, blob.contentType)
    }

    route("GET", "/download-card/status") { c -> downloadCardDto(c.me) }

    route("POST", "/download-card/activate") { c ->
        if ((downloadCardExpiry(c.me) ?: 0) > state.now()) fail(409, "ALREADY_ACTIVE", "The download card is already active")
        state.debit(c.me, Rules.DOWNLOAD_CARD_PRICE_MILLI, "download_card", null)
        c.me.downloadCardAt = state.now()
        mapOf("success" to true) + downloadCardDto(c.me) + ("newBalanceMilli" to c.me.balanceMilli)
    }

    route("GET", "/media-card/status") { c -> mediaCardDto(c.me) }

    route("POST", "/media-card/activate") { c ->
        val active = mediaCardActive(c.me)
        if (!active) {
            state.debit(c.me, Rules.MEDIA_CARD_PRICE_MILLI, "media_card", null)
            c.me.mediaCardAt = state.now()
            c.me.mediaCardUsed = 0
        }
        mapOf("success" to true, "alreadyActive" to active) + mediaCardDto(c.me) + ("newBalanceMilli" to c.me.balanceMilli)
    }
}

private fun StandInServer.feed(c: Ctx, posts: List<Post>, paged: Boolean = true): Map<String, Any?> {
    val before = if (paged) c.queryLong("before") ?: Long.MAX_VALUE else Long.MAX_VALUE
    val page = posts.filter { it.timestamp < before }.let { if (paged) it.take(20) else it }
    val photos = state.livePosts().filter { it.mediaType != null }.take(50)
    val now = state.now()
    return mapOf("posts" to page.map { state.postDto(it, c.me.uid, c.base) },
        "moments" to visibleMoments(c.me).map { momentDto(it, c.me, c.base) },
        "photos" to photos.map { state.postDto(it, c.me.uid, c.base) },
        "meta" to mapOf("maxPosts" to 200, "refreshIntervalMs" to 60_000L, "nextRefreshAt" to now + 60_000L),
        "photoMeta" to mapOf("maxPhotos" to 50, "refreshIntervalMs" to 60_000L, "nextRefreshAt" to now + 60_000L))
}

private fun StandInServer.tagCounts(): Map<String, Int> =
    state.livePosts().flatMap { state.hashtags(it.text) }.groupingBy { it }.eachCount()

private fun StandInServer.ownPost(c: Ctx, id: String): Post {
    val post = state.posts[id] ?: fail(404, "POST_NOT_FOUND", "No such post")
    if (post.uid != c.me.uid) fail(403, "FORBIDDEN", "Not your post")
    return post
}

private fun StandInServer.giftPost(c: Ctx, postId: String): Map<String, Any?> {
    val post = state.posts[postId]?.takeIf { state.account(it.uid) != null } ?: fail(404, "POST_NOT_FOUND", "No such post")
    if (post.uid == c.me.uid) fail(400, "OWN_POST", "You cannot react to your own post")
    val type = when (c.str("reactionType")?.lowercase()) {
        null, "heart" -> "heart"; "inspire", "inspiring" -> "inspiring"; "epic" -> "epic"
        else -> fail(400, "INVALID_REACTION", "Unknown reaction")
    }
    val price = Rules.reactionPriceMilli(type)
    val author = state.user(post.uid)
    state.debit(c.me, price, "post_gift", "$type → @${author.username ?: author.uid}")
    state.credit(author, price, "post_gift_credit", "$type from @${c.me.username ?: c.me.uid}")
    post.counts[type] = post.counts.getValue(type) + 1
    post.reactions[c.me.uid] = type
    Rules.MEDALS.filter { (_, at) -> post.giftsCount == at }.forEach { (medal, _) ->
        author.medals[medal] = author.medals[medal]?.let { it.first + 1 to it.second } ?: (1 to state.now())
    }
    state.notify(author.uid, "post_gift", c.me, "${c.me.username ?: c.me.name} sent $type to your post",
        "postId" to post.id, "giftType" to type, "reactionType" to type, "amount" to usdt(price))
    if (Rules.MEDALS.any { (_, at) -> post.giftsCount == at }) {
        val earned = post.counts.entries.sumOf { (reaction, n) -> Rules.reactionPriceMilli(reaction) * n }
        state.notify(author.uid, "post_gift_credit", null, "Your post reached ${post.giftsCount} gifts", "postId" to post.id,
            "count" to post.giftsCount, "amount" to usdt(earned))
    }
    return mapOf("success" to true, "giftId" to state.id("pg"), "giftsCount" to post.giftsCount, "reactionType" to type,
        "newBalanceMilli" to c.me.balanceMilli)
}

private fun StandInServer.lastMediaPost(a: Account) = state.posts.values.filter { it.uid == a.uid && it.mediaType != null }.maxOfOrNull { it.timestamp }

private fun StandInServer.mediaCardActive(a: Account) = a.mediaCardAt?.let { it + Rules.MEDIA_CARD_CYCLE > state.now() } == true

private fun StandInServer.mediaPostsLeft(a: Account) = if (mediaCardActive(a)) Rules.MEDIA_CARD_POSTS - a.mediaCardUsed else 0

private fun StandInServer.mediaCardDto(a: Account): Map<String, Any?> {
    val active = mediaCardActive(a)
    return mapOf("active" to active, "priceUsdt" to usdt(Rules.MEDIA_CARD_PRICE_MILLI),
        "postsRemaining" to if (active) mediaPostsLeft(a) else null, "postsTotal" to if (active) Rules.MEDIA_CARD_POSTS else null,
        "activatedAt" to a.mediaCardAt, "cycleStartAt" to a.mediaCardAt.takeIf { active },
        "nextRefreshAt" to a.mediaCardAt?.plus(Rules.MEDIA_CARD_CYCLE).takeIf { active })
}

private fun downloadCardExpiry(a: Account) = a.downloadCardAt?.plus(Rules.DOWNLOAD_CARD_DURATION)

private fun StandInServer.downloadCardDto(a: Account): Map<String, Any?> {
    val expiry = downloadCardExpiry(a)
    val active = expiry != null && expiry > state.now()
    return mapOf("active" to active, "activatedAt" to a.downloadCardAt, "expiresAt" to expiry.takeIf { active },
        "priceUsdt" to usdt(Rules.DOWNLOAD_CARD_PRICE_MILLI), "expiredAt" to expiry.takeIf { !active })
}

/** A photo or video post (multipart); the client's postId makes a retry return the post made the first time. */
private fun StandInServer.mediaPost(c: Ctx, kind: String): Map<String, Any?> {
    val clientId = c.parts["postId"]?.text
    state.posts.values.firstOrNull { it.uid == c.me.uid && clientId != null && it.clientId == clientId }?.let {
        return mapOf("success" to true, "post" to state.postDto(it, c.me.uid, c.base))
    }
    if (!mediaCardActive(c.me)) fail(403, "NO_CARD", "A media card is needed to post photos and videos")
    if (mediaPostsLeft(c.me) <= 0) fail(429, "MEDIA_LIMIT_REACHED", "No media posts left on the card")
    if (lastMediaPost(c.me)?.let { it + Rules.MEDIA_POST_TTL > state.now() } == true) {
        fail(429, "MEDIA_LIMIT_REACHED", "One photo or video post per 24 hours")
    }
    val text = c.parts["text"]?.text?.trim().orEmpty()
    if (text.length > Rules.POST_MAX) fail(400, "POST_TOO_LONG", "Post too long")
    val media = if (kind == "video") upload(c, "video", listOf("video"), 50) else upload(c, "image", listOf("photo"), 10)
    val poster = if (kind == "video") upload(c, "image", listOf("poster"), 10) else null
    val post = Post(state.id("post"), c.me.uid, text, state.tick(), clientId).apply {
        mediaType = kind
        mediaFile = media.id
        posterFile = poster?.id
        expiresAt = timestamp + Rules.MEDIA_POST_TTL
    }
    state.posts[post.id] = post
    c.me.mediaCardUsed++
    return mapOf("success" to true, "post" to state.postDto(post, c.me.uid, c.base))
}
