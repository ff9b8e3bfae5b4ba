// Stand-in for the app's backend: the USDT wallet (balance, transactions, deposits with address-ownership proof,
// withdrawals with per-request and weekly limits). The chain is not rebuilt: deposits are the transfers a seed lists.
package standin.server

private val ADDRESS = Regex("0x[0-9a-fA-F]{40}")

internal fun StandInServer.walletRoutes() {
    route("GET", "/wallet/info") { c ->
        settleWithdrawals()
        mapOf("uid" to c.me.uid, "balanceUSDT" to usdt(c.me.balanceMilli), "depositAddress" to c.me.depositAddress,
            "minDeposit" to Rules.MIN_DEPOSIT, "token" to "USDT", "network" to "ERC20",
            "recentTransactions" to myTxs(c.me).take(10).map { txDto(it) })
    }

    route("GET", "/wallet/transactions") { c ->
        settleWithdrawals()
        val since = c.queryLong("since") ?: Long.MIN_VALUE
        mapOf("transactions" to myTxs(c.me).filter { it.timestamp > since }.map { txDto(it) }, "retentionHours" to 24 * 90,
            "serverTime" to state.now())
    }

    route("POST", "/wallet/deposit/init") { c ->
        mapOf("address" to c.me.depositAddress, "minDeposit" to Rules.MIN_DEPOSIT, "token" to "USDT", "network" to "ERC20",
            "depositAddressVerificationRequired" to (c.me.verifiedAddress == null),
            "verifyAddressEndpoints" to mapOf("challenge" to "/wallet/deposit/address/challenge", "verify" to "/wallet/deposit/address/verify"))
    }

    route("POST", "/wallet/deposit/address/challenge") { c ->
        val address = c.need("address").trim()
        if (!ADDRESS.matches(address)) fail(400, "INVALID_ADDRESS", "Not a valid 0x address")
        val nonce = sha256("${c.me.uid}:$address:${state.now()}").take(16)
        c.me.challenge = Triple(address, nonce, state.now() + Rules.CHALLENGE_SECONDS * 1000L)
        mapOf("message" to "Mirror deposit address verification\nAddress: $address\nNonce: $nonce", "expiresInSeconds" to Rules.CHALLENGE_SECONDS)
    }

    // Stand-in rule: a signature is accepted when it contains the challenge's nonce (no wallet signs here).
    route("POST", "/wallet/deposit/address/verify") { c ->
        val (address, nonce, expiresAt) = c.me.challenge?.takeIf { it.third > state.now() }
            ?: fail(400, "CHALLENGE_EXPIRED", "Ask for a new challenge")
        if (!address.equals(c.need("address").trim(), ignoreCase = true)) fail(400, "ADDRESS_MISMATCH", "The challenge was for another address")
        if (nonce !in c.need("signature")) fail(400, "INVALID_SIGNATURE", "The signature does not match the challenge")
        c.me.verifiedAddress = address
        c.me.challenge = null
        mapOf("success" to true, "expiresAt" to expiresAt)
    }

    route("POST", "/wallet/deposit/verify") { c ->
        val me = c.me
        if (me.verifiedAddress == null) fail(403, "ADDRESS_NOT_VERIFIED", "Verify your sending address first")
        val hash = c.need("txHash").trim().lowercase()
        val transfer = state.chainTransfers[hash] ?: return@route mapOf("success" to false, "pending" to false, "reason" to "Transaction not found")
        if (hash in state.creditedTransfers) fail(409, "DEPOSIT_ALREADY_CREDITED", "This deposit was already credited")
        val from = transfer.str("from")
        if (from != null && !from.equals(me.verifiedAddress, ignoreCase = true)) {
            return@route mapOf("success" to false, "pending" to false, "reason" to "The transfer was not sent from your verified address")
        }
        val confirmations = transfer.num("confirmations")?.toInt() ?: Rules.DEPOSIT_CONFIRMATIONS
        if (confirmations < Rules.DEPOSIT_CONFIRMATIONS) {
            return@route mapOf("success" to false, "pending" to true, "confirmations" to confirmations.toString(),
                "required" to Rules.DEPOSIT_CONFIRMATIONS.toString())
        }
        val milli = Math.round((transfer.num("amount") ?: 0.0) * 1000)
        if (milli < Rules.MIN_DEPOSIT * 1000L) {
            return@route mapOf("success" to false, "pending" to false, "reason" to "Below the minimum deposit of ${Rules.MIN_DEPOSIT} USDT")
        }
        state.creditedTransfers += hash
        state.credit(me, milli, "deposit", from, txHash = hash)
        mapOf("success" to true, "pending" to false, "creditedAmount" to usdt(milli), "newBalance" to usdt(me.balanceMilli),
            "newBalanceMilli" to me.balanceMilli)
    }

    route("POST", "/wallet/withdraw") { c ->
        val me = c.me
        settleWithdrawals()
        val requestId = c.str("requestId")
        if (requestId != null && state.txs.any { it.uid == me.uid && it.requestId == requestId }) {
            fail(409, "DUPLICATE_REQUEST", "This withdrawal was already made")
        }
        val to = c.need("toAddress").trim()
        if (!ADDRESS.matches(to)) fail(400, "INVALID_ADDRESS", "Not a valid 0x address")
        val milli = c.need("amount").trim().toDoubleOrNull()?.let { Math.round(it * 1000) }?.takeIf { it > 0 }
            ?: fail(400, "INVALID_AMOUNT", "Not a valid amount")
        if (milli < Rules.MIN_WITHDRAW_MILLI) fail(400, "MIN_WITHDRAWAL", "Minimum withdrawal is ${usdt(Rules.MIN_WITHDRAW_MILLI)} USDT")
        if (milli > Rules.MAX_WITHDRAW_MILLI) fail(400, "MAX_WITHDRAWAL_EXCEEDED", "At most ${usdt(Rules.MAX_WITHDRAW_MILLI)} USDT per withdrawal")
        val week = state.txs.filter { it.uid == me.uid && it.type == "withdrawal" && it.timestamp > state.now() - 7 * DAY }
        val remaining = Rules.WEEKLY_WITHDRAW_MILLI - week.sumOf { it.amountMilli }
        val resetsAt = week.minOfOrNull { it.timestamp }?.plus(7 * DAY)
        val limits = arrayOf("weeklyLimitUsdt" to usdt(Rules.WEEKLY_WITHDRAW_MILLI), "remainingUsdt" to usdt(remaining), "resetsAt" to resetsAt)
        if (milli > remaining) fail(403, "WEEKLY_LIMIT_REACHED", "Weekly withdrawal limit reached", *limits)
        if (milli > me.balanceMilli) fail(402, "INSUFFICIENT_BALANCE", "Insufficient balance")
        me.balanceMilli -= milli
        val hash = "0x" + sha256("${me.uid}:$to:$milli:${requestId ?: state.now()}")
        state.txs += Tx(state.id("tx"), me.uid, "withdrawal", milli, state.tick(), to, "pending", hash, requestId)
        state.balanceChanged(me)
        mapOf("success" to true, "txHash" to hash, "newBalance" to usdt(me.balanceMilli), "newBalanceMilli" to me.balanceMilli,
            "weeklyLimitUsdt" to usdt(Rules.WEEKLY_WITHDRAW_MILLI), "remainingUsdt" to usdt(remaining - milli),
            "resetsAt" to (resetsAt ?: state.now() + 7 * DAY))
    }
}

/** A withdrawal stays "pending" for a minute, then counts as sent. */
private fun StandInServer.settleWithdrawals() = state.txs
    .filter { it.status == "pending" && it.timestamp + Rules.WITHDRAW_SETTLE <= state.now() }.forEach { it.status = "completed" }

private fun StandInServer.myTxs(a: Account) = state.txs.filter { it.uid == a.uid }.sortedByDescending { it.timestamp }

private fun txDto(t: Tx) = mapOf("id" to t.id, "type" to t.type, "amount" to usdt(t.amountMilli), "txHash" to t.txHash,
    "timestamp" to t.timestamp, "meta" to t.meta, "status" to t.status)
