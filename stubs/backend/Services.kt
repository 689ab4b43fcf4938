// Stand-in for the maker's payments, notifications and error services, and for the AI interview
// coach, which is not rebuilt: it always reports itself unavailable. Billing never takes money and
// always answers unpaid. Rewarded-video coins are credited only when the ad network's server-side
// verification (played by the rewarded-ad stand-in) calls /pagos/api/admob/ssv.
package com.caldelia.stubs.backend

import com.google.gson.JsonObject
import java.net.URLDecoder
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID

/**
 * Serves notification, device, error-report, suggestion, ad-reward, billing, referral and coaching
 * routes from in-memory lists and maps kept by one Services instance, keyed by account id or, for
 * coin wallets, by "user:" or "guest:" owner strings. A rewarded placement call opens a one-hour
 * session and returns its id as customData. The verification GET then credits that session's units
 * once, within the same daily limit counted by UTC day. Checkout reuses one operation per
 * idempotency key, which reads PENDING for 30 minutes and EXPIRED after that.
 */
private const val PAYMENTS = "/pagos/api/apps/englishopenjob"
private const val NOTIFICATIONS = "/notificaciones/api/apps/englishopenjob"

private class Notice(val id: Long, val account: Long, val title: String, val body: String, val route: String, val createdAt: Instant, var read: Boolean = false)
private class Wallet(val generation: String = UUID.randomUUID().toString(), var total: Long = 0, val credits: MutableList<Instant> = mutableListOf(), var issued: Instant? = null)
private class RewardSession(val id: String, val owner: String, val rule: JsonObject, val expires: Instant, var transaction: String? = null)
private class Operation(val id: String, val account: Long, val key: String, val provider: String, val session: String, val created: Instant, val trace: String) {
    val reference = "pay-" + sha256(id + session)
}
private class Enrollment(val code: String, val account: Long, val campaign: Long, var qualified: Int = 0)

internal class Services(private val app: BackendServer) {
    private val notices = mutableListOf<Notice>()
    private val devices = mutableMapOf<String, Pair<Long, String>>()
    private val wallets = mutableMapOf<String, Wallet>()
    private val rewards = mutableMapOf<String, RewardSession>()
    private val operations = mutableListOf<Operation>()
    private val enrollments = mutableListOf<Enrollment>()
    private val claims = mutableMapOf<Long, String>()
    private val events = ArrayDeque<JsonObject>()
    private val suggestions = mutableMapOf<String, JsonObject>()

    init {
        // Notifications and announcements.
        app.route("GET", "$NOTIFICATIONS/notifications") { call ->
            val account = app.accounts.authenticate(call).id
            status(account) + ("items" to notices.filter { it.account == account }.sortedByDescending { it.id }.take(50).map {
                mapOf("id" to it.id, "title" to it.title, "body" to it.body, "route" to it.route, "createdAt" to it.createdAt.toString(), "read" to it.read)
            })
        }
        app.route("GET", "$NOTIFICATIONS/notifications/status") { call -> status(app.accounts.authenticate(call).id) }
        app.route("POST", "$NOTIFICATIONS/notifications/read") { call ->
            val account = app.accounts.authenticate(call).id
            val through = call.body.get("throughId")?.asLong ?: throw ApiError(422, "VALIDATION_FAILED", "Falta el campo throughId.")
            notices.filter { it.account == account && it.id <= through }.forEach { it.read = true }
            status(account)
        }
        app.route("POST", "$NOTIFICATIONS/devices") { call ->
            val account = app.accounts.authenticate(call).id
            val token = call.string("token")
            requireValid(token.length in 1..4096 && call.string("platform") == "android", "El registro del dispositivo no es válido.")
            devices[token] = account to call.string("sessionId")
            Reply(201, mapOf("registered" to true, "userId" to account.toString(), "sessionId" to call.string("sessionId")))
        }
        app.route("DELETE", "$NOTIFICATIONS/devices/([^/]+)") { call ->
            val account = app.accounts.authenticate(call).id
            val token = URLDecoder.decode(call.params[0], "UTF-8")
            if (devices[token]?.first != account) throw ApiError(404, "NOT_FOUND", "No existe ese dispositivo.")
            devices.remove(token)
            mapOf("removed" to true)
        }
        app.route("GET", "$NOTIFICATIONS/announcements") { mapOf("application" to APPLICATION, "items" to app.content["announcements"]) }

        // Error reports and suggestions; a report is kept whether or not its sender is signed in.
        app.route("POST", "/errores/events") { call ->
            requireValid(call.body.get("type")?.isJsonPrimitive == true && call.body.get("stack")?.isJsonArray == true, "El informe necesita type y stack.")
            val id = UUID.randomUUID().toString()
            events.addLast(call.body.deepCopy().apply { addProperty("id", id); addProperty("receivedAt", app.now().toString()) })
            while (events.size > 1000) events.removeFirst()
            Reply(202, mapOf("id" to id))
        }
        app.route("POST", "/errores/suggestions") { call ->
            val id = call.string("id")
            val message = call.string("message").trim()
            requireValid(id.length in 1..80 && message.length in 1..2000 && runCatching { Instant.parse(call.string("occurredAt")) }.isSuccess, "La sugerencia no es válida.")
            if (id in suggestions) return@route mapOf("id" to id)
            suggestions[id] = call.body.deepCopy()
            Reply(201, mapOf("id" to id))
        }

        // Ads: rules, reward sessions, and the ad network's server-side verification.
        app.route("GET", "$PAYMENTS(/guest)?/monetization") { call -> monetization(owner(call)) }
        app.route("POST", "$PAYMENTS(/guest)?/monetization/rewards/([a-z][a-z0-9_-]{0,39})") { call -> reward(owner(call), call.params[1]) }
        app.route("GET", "/pagos/api/admob/ssv") { call -> verifyReward(call) }

        // Billing: plans, status, checkout, portal and verification; nothing is ever paid.
        app.route("GET", "$PAYMENTS/billing/plans") {
            mapOf("paymentsEnabled" to true, "premium" to mapOf("priceMinor" to 499, "currency" to "USD", "interval" to "MONTH"), "providers" to listOf("STRIPE"))
        }
        app.route("GET", "$PAYMENTS/billing/me") { call -> billing(app.accounts.authenticate(call).id) }
        app.route("POST", "$PAYMENTS/billing/checkout") { call ->
            val account = app.accounts.authenticate(call).id
            val key = call.header("Idempotency-Key")?.takeIf { it.length in 8..200 } ?: throw ApiError(422, "VALIDATION_FAILED", "Falta la cabecera Idempotency-Key.")
            val provider = call.query["provider"] ?: "STRIPE"
            requireValid(provider == "STRIPE", "Ese proveedor de pago no está disponible.")
            val existing = operations.firstOrNull { it.key == key }
            if (existing != null && existing.account != account) throw ApiError(409, "IDEMPOTENCY_CONFLICT", "Esa clave pertenece a otra operación.")
            operation(existing ?: Operation(UUID.randomUUID().toString(), account, key, provider, "cs_local_" + app.token(18).replace('-', '_'), app.now(), call.trace).also { operations += it })
        }
        app.route("POST", "$PAYMENTS/billing/checkout/verify") { call ->
            val account = app.accounts.authenticate(call).id
            val operation = operations.firstOrNull { it.session == call.string("sessionId") && it.account == account }
                ?: throw ApiError(404, "CHECKOUT_NOT_FOUND", "No hay un pago con esa sesión para esta cuenta.")
            mapOf("confirmed" to false, "status" to status(operation), "billing" to billing(account))
        }
        app.route("POST", "$PAYMENTS/billing/portal") { call -> app.accounts.authenticate(call); mapOf("url" to "${app.origin}/pagos/portal") }
        app.route("GET", "/pagos/(checkout/[A-Za-z0-9_]+|portal)") {
            Reply(200, "<html><body><h1>EnglishOpenJob</h1><p>No hay un proveedor de pagos conectado a este servidor. No se cobró nada y tu plan sigue siendo gratuito.</p></body></html>", "text/html; charset=utf-8")
        }
        app.route("GET", "$PAYMENTS/billing/play/context") { call ->
            val account = app.accounts.authenticate(call).id
            mapOf("enabled" to false, "packageName" to "com.caldelia.englishopenjob", "purchaseAllowed" to false, "subscriptionPurchaseAllowed" to false,
                "accountId" to sha256("play:$account").take(64), "products" to emptyList<Any>())
        }
        app.route("POST", "$PAYMENTS/billing/play/(verify|one-time/verify)") { call ->
            app.accounts.authenticate(call)
            requireValid(call.string("purchaseToken").isNotBlank(), "Falta el token de compra.")
            mapOf("entitled" to false, "state" to "NOT_VERIFIED")
        }

        // Referrals.
        app.route("GET", "$PAYMENTS/referrals/campaigns") { call -> app.accounts.authenticate(call); app.content["campaigns"] }
        app.route("GET", "$PAYMENTS/referrals/me") { call ->
            val account = app.accounts.authenticate(call).id
            mapOf("items" to enrollments.filter { it.account == account }.map {
                mapOf("campaignId" to it.campaign, "qualified" to it.qualified, "awarded" to it.qualified / target(it.campaign))
            })
        }
        app.route("POST", "$PAYMENTS/referrals/enrollments") { call ->
            val account = app.accounts.authenticate(call).id
            val campaign = call.body.get("campaignId")?.asLong ?: throw ApiError(422, "VALIDATION_FAILED", "Falta el campo campaignId.")
            target(campaign)
            val enrollment = enrollments.firstOrNull { it.account == account && it.campaign == campaign }
                ?: Enrollment(app.token(24), account, campaign).also { enrollments += it }
            mapOf("shareUrl" to "englishopenjob://referidos?referral=${enrollment.code}")
        }
        app.route("POST", "$PAYMENTS/referrals/claims") { call ->
            val account = app.accounts.authenticate(call).id
            val code = call.string("code").trim()
            requireValid(code.matches(Regex("[A-Za-z0-9_-]{32}")), "El código de invitación no es válido.")
            val enrollment = enrollments.firstOrNull { it.code == code } ?: throw ApiError(404, "NOT_FOUND", "No existe esa invitación.")
            if (enrollment.account == account) throw ApiError(422, "OWN_REFERRAL", "No puedes aceptar tu propia invitación.")
            if (account in claims) throw ApiError(409, "ALREADY_CLAIMED", "Ya aceptaste una invitación.")
            claims[account] = code
            enrollment.qualified++
            if (enrollment.qualified % target(enrollment.campaign) == 0) {
                notify(enrollment.account, "Premio de referidos", "Tus invitaciones alcanzaron la meta de la campaña.", "account")
            }
            mapOf("state" to "QUALIFIED")
        }

        // The AI interview coach is not rebuilt: the app falls back to its guided evaluation.
        app.route("GET", "/api/coaching/interview") { mapOf("available" to false, "guestAvailable" to false) }
        app.route("POST", "/api/coaching/interview(/guest)?") { throw ApiError(503, "AI_UNAVAILABLE", "El entrenador de entrevistas no está disponible en este servidor.") }
    }

    fun notify(account: Long, title: String, body: String, route: String) {
        notices += Notice((notices.maxOfOrNull { it.id } ?: 0) + 1, account, title, body, route, app.now())
    }

    private fun status(account: Long): Map<String, Any> {
        val mine = notices.filter { it.account == account }
        return mapOf("unreadCount" to mine.count { !it.read }.toLong(), "latestId" to (mine.maxOfOrNull { it.id } ?: 0L))
    }

    /** The wallet owner of a monetization call: the signed-in account, or on a /guest path the guest session. */
    private fun owner(call: Call) =
        if (call.params[0].isEmpty()) "user:${app.accounts.authenticate(call).id}" else "guest:${app.accounts.guest(call.header("X-Guest-Token")).id}"

    private fun target(campaign: Long): Int = app.content.getAsJsonArray("campaigns").map { it.asJsonObject }
        .firstOrNull { it["id"].asLong == campaign }?.get("target")?.asInt ?: throw ApiError(404, "NOT_FOUND", "No existe esa campaña.")

    private fun rules() = app.content.getAsJsonArray("placements").map { it.asJsonObject }

    private fun today(wallet: Wallet) = wallet.credits.count { it.atZone(ZoneOffset.UTC).toLocalDate() == app.now().atZone(ZoneOffset.UTC).toLocalDate() }

    private fun monetization(owner: String): Map<String, Any> {
        val wallet = wallets.getOrPut(owner) { Wallet() }
        return mapOf("placements" to rules(), "coinRewards" to mapOf("generation" to wallet.generation, "total" to wallet.total),
            "benefits" to listOf(mapOf("code" to "LEARNING_COINS", "type" to "CONSUMABLE", "balance" to wallet.total)))
    }

    private fun reward(owner: String, placement: String): Map<String, String> {
        val rule = rules().firstOrNull { it["placement"].asString == placement && it["format"].asString == "REWARDED" }
            ?: throw ApiError(404, "NOT_FOUND", "No existe el espacio con recompensa $placement.")
        val wallet = wallets.getOrPut(owner) { Wallet() }
        val limit = rule.get("dailyLimit")?.asInt ?: Int.MAX_VALUE
        val wait = wallet.issued?.plusSeconds(rule["intervalSeconds"].asLong)
        if (today(wallet) >= limit || (wait != null && wait > app.now())) throw ApiError(429, "RATE_LIMITED", "Por ahora no hay más videos con recompensa.")
        wallet.issued = app.now()
        val session = RewardSession(UUID.randomUUID().toString(), owner, rule, app.now().plus(Duration.ofHours(1)))
        rewards[session.id] = session
        return mapOf("adUnit" to rule["adUnit"].asString, "customData" to session.id)
    }

    /** The ad network's callback: credits the session's units once per session. */
    private fun verifyReward(call: Call): Reply {
        val session = rewards[call.query["custom_data"].orEmpty()]
        val transaction = call.query["transaction_id"].orEmpty()
        if (session == null || session.expires < app.now() || transaction.isBlank() || call.query["ad_unit"] != session.rule["adUnit"].asString) {
            throw ApiError(400, "INVALID_REWARD", "La sesión de recompensa no existe o venció.")
        }
        if (session.transaction == null) {
            val wallet = wallets.getOrPut(session.owner) { Wallet() }
            if (today(wallet) >= (session.rule.get("dailyLimit")?.asInt ?: Int.MAX_VALUE)) throw ApiError(429, "RATE_LIMITED", "Alcanzaste el límite diario de recompensas.")
            session.transaction = transaction
            wallet.total += session.rule.get("units")?.asLong ?: 0
            wallet.credits += app.now()
        }
        return Reply(200, mapOf("credited" to (session.transaction == transaction)))
    }

    private fun status(operation: Operation) = if (operation.created.plus(Duration.ofMinutes(30)) < app.now()) "EXPIRED" else "PENDING"

    private fun operation(operation: Operation) = mapOf(
        "id" to operation.id, "requestKey" to operation.key, "status" to status(operation),
        "checkoutUrl" to "${app.origin}/pagos/checkout/${operation.session}", "traceId" to operation.trace,
        "createdAt" to operation.created.toString(), "provider" to operation.provider,
        "providerSessionId" to operation.session, "reference" to operation.reference,
    )

    private fun billing(account: Long) = mapOf("plan" to "FREE", "status" to "INACTIVE", "periodEnd" to "",
        "operations" to operations.filter { it.account == account }.sortedByDescending { it.created }.map(::operation), "invoices" to emptyList<Any>())
}
