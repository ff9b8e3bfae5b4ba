// Stand-in for the app's backend: seeding for tries and tests (README, "Stand-in server"). Only tests and the
// standalone start use it.
package standin.server

import com.google.gson.JsonObject

/** Applies one seed object to [s]; accounts and people are named by e-mail (or uid). Returns e-mail → uid. */
internal class Seeder(private val s: State) {
    fun apply(seed: JsonObject): Map<String, String> {
        seed.num("advanceClockMs")?.let { s.clockOffset += it.toLong() }
        seed.getAsJsonObject("version")?.let { s.version = it }
        seed.list("accounts").forEach { account(it) }
        seed.list("friendships").forEach { s.befriend(ref(it.str("a")).uid, ref(it.str("b")).uid, ago(it)) }
        seed.list("requests").forEach {
            val from = ref(it.str("from"))
            val to = ref(it.str("to"))
            if (s.pendingRequest(from.uid, to.uid) == null) {
                s.requests += Request(s.id("req"), from.uid, to.uid, Rules.REQUEST_PRICE_MILLI, ago(it))
                s.notify(to.uid, "message_request", from, "${from.username ?: from.name} sent you a message request")
            }
        }
        seed.list("posts").forEach {
            val post = Post(s.id("post"), ref(it.str("author")).uid, it.str("text").orEmpty(), ago(it), null)
            it.str("mediaType")?.let { type -> post.mediaType = type; post.expiresAt = post.timestamp + Rules.MEDIA_POST_TTL }
            s.posts[post.id] = post
        }
        seed.list("moments").forEach {
            val author = ref(it.str("author"))
            val picture = Blob(s.id("file"), author.uid, "image", "image/png", placeholder(author.uid)).also { b -> s.files[b.id] = b }
            s.moments += Moment(s.id("mom"), author.uid, "photo", picture.id, null, it.str("caption"), ago(it))
        }
        seed.list("messages").forEach {
            val from = ref(it.str("from"))
            s.postMessage(s.ensureChat(from.uid, ref(it.str("to")).uid), from, it.str("text").orEmpty(), "text", echo = true)
        }
        seed.list("chainTransfers").forEach { s.chainTransfers[it.str("txHash")!!.trim().lowercase()] = it }
        return s.accounts.values.filter { !it.deleted }.associate { it.email to it.uid }
    }

    private fun JsonObject.list(name: String) = getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun ago(o: JsonObject) = s.tick() - ((o.num("daysAgo") ?: 0.0) * DAY).toLong() - ((o.num("hoursAgo") ?: 0.0) * 3_600_000).toLong()

    private fun ref(key: String?): Account = key?.let { s.byEmail(it) ?: s.account(it) } ?: error("Seed names an unknown account: $key")

    private fun account(o: JsonObject) {
        val email = o.str("email") ?: error("Seed account without e-mail")
        val a = s.byEmail(email) ?: run {
            var uid = o.str("uid") ?: ("fb_" + (o.str("sub") ?: email.substringBefore('@').replace(Regex("[^A-Za-z0-9]"), "")))
            while (uid in s.accounts) uid += "_"
            Account(uid, email, s.now()).also { s.accounts[uid] = it }
        }
        o.str("name")?.let { a.name = it }
        o.str("username")?.let { a.username = it }
        o.str("bio")?.let { a.bio = it }
        o.str("gender")?.let { a.gender = it }
        o.str("birthday")?.let { a.birthday = it }
        o.str("country")?.let { a.country = it }
        o.str("picture")?.let { a.picture = it }
        o.num("balance")?.let { a.balanceMilli = Math.round(it * 1000); s.balanceChanged(a) }
        if (o.bool("mediaCard") == true) a.mediaCardAt = s.now().also { a.mediaCardUsed = 0 }
        o.getAsJsonArray("devices")?.forEach { a.devices += it.asString }
    }
}
