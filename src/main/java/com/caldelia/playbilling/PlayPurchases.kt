/*
 * Wraps a Google Play BillingClient for one signed-in account and publishes the result as a PlayUi
 * StateFlow. It loads a server catalog, queries Play product details into purchasable options,
 * launches purchase flows and sends purchase tokens to the backend for verification. The public
 * entry points restore and buy go through action, which runs one job at a time under the
 * operations mutex, sets and clears loading, and turns exceptions into messages. After every
 * suspension, check confirms that the account captured at the start is still current and bound, so
 * late results for an earlier account are dropped. Flow results arrive later in the client
 * listener, which either verifies purchases through action or sets a message.
 */
package com.caldelia.playbilling

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * account returns the current account key, or null when signed out. request takes a backend path
 * and an optional body and returns the response text. refresh runs after verification and after a
 * restore that finds Play disabled.
 */
class PlayPurchases(
    private val context: Context,
    private val scope: CoroutineScope,
    private val account: () -> String?,
    private val request: suspend (String, String?) -> String,
    private val refresh: suspend () -> Unit,
) {
    /**
     * Every change goes through update with copy, so fields not named in a step keep their
     * previous value.
     */
    private val mutable = MutableStateFlow(PlayUi())
    val state: StateFlow<PlayUi> = mutable.asStateFlow()

    /**
     * operations keeps restore and buy from interleaving, and connection keeps two callers from
     * starting a Play connection at the same time.
     */
    private val operations = Mutex()
    private val connection = Mutex()

    /**
     * Last parsed server catalog. process reuses it so it does not need another backend round
     * trip, and accountChanged clears it.
     */
    private var catalog: PlayCatalog? = null
    /**
     * Set only by accountChanged. Until it matches account(), every action fails check and leaves
     * no message.
     */
    private var boundAccount: String? = null

    // Account that launched a billing flow whose result has not arrived yet.
    private var flowAccount: String? = null

    /**
     * Once set by close, action returns at once and check throws in any job that is still running.
     */
    private var closed = false

    /**
     * Resets all per-account state and publishes a default PlayUi before binding the new account.
     * Jobs still running for the old key fail their next check, and their catch blocks skip the
     * message because the key no longer matches.
     */
    fun accountChanged() {
        catalog = null
        flowAccount = null
        boundAccount = account()
        mutable.value = PlayUi()
        if (boundAccount != null) {
            restore()
        }
    }

    /**
     * Called after each await, because a backend call, a connection or a Play callback can outlast
     * a sign-out or an account switch.
     */
    private fun check(key: String) {
        if (closed || key != account() || key != boundAccount) {
            throw IllegalStateException("La cuenta cambió. Abre las compras con la cuenta actual.")
        }
    }

    /**
     * The key is captured synchronously on the caller's thread. The job launched on scope then
     * waits on operations, so a second action queues behind the first instead of running beside
     * it.
     */
    private fun action(block: suspend (String) -> Unit) {
        val key = account() ?: return
        if (closed) {
            return
        }
        // Leaves the loading state unless a billing flow for this account is still open.
        fun finish() {
            // loading stays on while flowAccount equals key. A launched flow finishes later in the
            // purchases listener, not when this block returns.
            if (account() == key && boundAccount == key && !closed && flowAccount != key) {
                mutable.update { it.copy(loading = false) }
            }
        }
        scope.launch {
            operations.withLock {
                try {
                    check(key)
                    // Clears the previous message so each operation starts with a blank message.
                    mutable.update { it.copy(loading = true, message = "") }
                    block(key)
                } catch (timeout: TimeoutCancellationException) {
                    if (account() == key && boundAccount == key && !closed) {
                        mutable.update {
                            it.copy(message = "No se pudo conectar con Google Play. Revisa la conexión y restaura tus compras.")
                        }
                    }
                } catch (cancelled: CancellationException) {
                    // Real cancellation of scope is rethrown so the coroutine actually stops.
                    throw cancelled
                } catch (failure: Exception) {
                    // The exception thrown by check after an account change lands here too, and
                    // this guard keeps it from being shown to the new account.
                    if (account() == key && boundAccount == key && !closed) {
                        mutable.update {
                            it.copy(
                                message = failure.message
                                    ?: "No se pudo completar la compra. Puedes restaurarla nuevamente.",
                            )
                        }
                    }
                } finally {
                    // Runs on success, failure and cancellation alike, so loading is released
                    // unless a launched flow still holds it through flowAccount.
                    finish()
                }
            }
        }
    }

    /**
     * Returns early when the client is already ready. Reconnection after a drop is left to
     * enableAutoServiceReconnection, which is why onBillingServiceDisconnected does nothing.
     */
    private suspend fun connect() {
        connection.withLock {
            if (client.isReady) {
                return
            }
            withTimeout(20_000) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    client.startConnection(
                        object : BillingClientStateListener {
                            override fun onBillingSetupFinished(result: BillingResult) {
                                // After the 20 second timeout the continuation is cancelled. A
                                // late setup callback is ignored instead of resuming it a second
                                // time.
                                if (!continuation.isActive) {
                                    return
                                }
                                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                    continuation.resume(Unit)
                                } else {
                                    continuation.resumeWithException(IllegalStateException(billingMessage(result)))
                                }
                            }

                            override fun onBillingServiceDisconnected() = Unit
                        },
                    )
                }
            }
        }
    }

    /**
     * Fetches the server catalog, connects to Play and turns the matching Play offers into
     * options. With includeOffers false it stops after connecting and publishes an empty option
     * list.
     */
    private suspend fun load(
        key: String,
        includeOffers: Boolean = true,
    ): PlayCatalog {
        // The local name context shadows the Context property, so this.context is needed to reach
        // packageName.
        val context = PlayCatalog.parse(request("play/context", null), this.context.packageName)
        check(key)
        // Stored before the enabled check, so process and manage see the catalog even when Play
        // purchases are disabled.
        catalog = context
        // A disabled catalog returns before connect, so no Play connection is attempted.
        if (!context.enabled) {
            mutable.update {
                it.copy(
                    configured = false,
                    options = emptyList(),
                    message = "Las suscripciones de Google Play todavía no están disponibles para esta aplicación.",
                )
            }
            return context
        }
        connect()
        check(key)
        if (!includeOffers) {
            mutable.update {
                it.copy(
                    configured = true,
                    purchaseAllowed = context.purchaseAllowed,
                    options = emptyList(),
                )
            }
            return context
        }

        val details = withTimeout(20_000) {
            suspendCancellableCoroutine<List<ProductDetails>> { continuation ->
                val products = context.products
                    .map { it.productId }
                    .distinct()
                    .map { productId ->
                        val product = context.products.first { it.productId == productId }
                        // One query entry is built per distinct productId, typed from the first
                        // catalog entry with that id. For example, entries premium/monthly and
                        // premium/yearly produce a single SUBS product named premium.
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(
                                if (product.purchaseType == "SUBSCRIPTION") {
                                    BillingClient.ProductType.SUBS
                                } else {
                                    BillingClient.ProductType.INAPP
                                },
                            )
                            .build()
                    }
                val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build()
                // All products go into one Play call. A non-OK response fails the whole load.
                client.queryProductDetailsAsync(params) { result, response ->
                    if (!continuation.isActive) {
                        return@queryProductDetailsAsync
                    }
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        continuation.resume(response.productDetailsList)
                    } else {
                        continuation.resumeWithException(IllegalStateException(billingMessage(result)))
                    }
                }
            }
        }
        check(key)
        // A subscription offer is kept when a purchasable catalog entry has the same product and
        // base plan and either a blank offerId or the same offerId. A blank offerId therefore
        // accepts every offer on that base plan. The label joins each pricing phase, for example a
        // trial phase with a cycle count followed by an infinitely recurring phase.
        val subscriptions = details.flatMap { product ->
            product.subscriptionOfferDetails.orEmpty()
                .filter { offer ->
                    context.products.any {
                        it.purchasable &&
                            it.productId == product.productId &&
                            it.basePlanId == offer.basePlanId &&
                            (it.offerId.isBlank() || it.offerId == offer.offerId)
                    }
                }
                .map { offer ->
                    PlayOption(
                        details = product,
                        offer = offer,
                        label = product.name + ": " + offer.pricingPhases.pricingPhaseList.joinToString("; después ") { phase ->
                            "${phase.formattedPrice} / ${billingPeriodLabel(phase.billingPeriod)}" +
                                if (phase.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                                    " · renovación automática"
                                } else if (phase.billingCycleCount > 0) {
                                    " (${phase.billingCycleCount} periodo(s))"
                                } else {
                                    " · sin renovación automática"
                                }
                        },
                    )
                }
        }
        // For one-time products, the catalog's basePlanId is compared with Play's
        // purchaseOptionId. Because offer is null, the token and option id are kept in separate
        // fields.
        val oneTime = details.flatMap { product ->
            product.oneTimePurchaseOfferDetailsList.orEmpty()
                .filter { offer ->
                    context.products.any {
                        it.purchasable &&
                            it.purchaseType != "SUBSCRIPTION" &&
                            it.productId == product.productId &&
                            it.basePlanId == offer.purchaseOptionId
                    }
                }
                .map { offer ->
                    PlayOption(
                        details = product,
                        offer = null,
                        label = product.name + ": " + offer.formattedPrice + " · pago único",
                        oneTimeToken = offer.offerToken,
                        oneTimeOptionId = offer.purchaseOptionId,
                    )
                }
        }
        // Subscription options always come before one-time options.
        val options = subscriptions + oneTime
        // Overwrites the message. A blank message is written when options exist, which is why
        // restore saves its purchase message first.
        mutable.update {
            it.copy(
                configured = true,
                purchaseAllowed = context.purchaseAllowed,
                subscriptionPurchaseAllowed = context.subscriptionPurchaseAllowed,
                options = options,
                message = if (options.isEmpty()) {
                    "Google Play no ofrece compras disponibles para esta cuenta o dispositivo."
                } else {
                    ""
                },
            )
        }
        return context
    }

    fun restore() {
        action { key ->
            flowAccount = null
            // Loads without offers so owned purchases can still be matched when querying product
            // details would fail.
            val context = load(key, includeOffers = false)
            if (!context.enabled) {
                refresh()
                return@action
            }
            // Queries SUBS and then INAPP one after the other, each with its own timeout and a
            // check afterwards. Either failure stops the restore before process runs.
            val purchases = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)
                .flatMap { type ->
                    withTimeout(20_000) {
                        suspendCancellableCoroutine<List<Purchase>> { continuation ->
                            client.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType(type).build(),
                            ) { result, list ->
                                if (!continuation.isActive) {
                                    return@queryPurchasesAsync
                                }
                                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                    continuation.resume(list)
                                } else {
                                    continuation.resumeWithException(IllegalStateException(billingMessage(result)))
                                }
                            }
                        }
                    }.also { check(key) }
                }
            check(key)
            process(purchases, key)
            // Saved because the full load below replaces the message with a blank one when offers
            // exist.
            val purchaseMessage = mutable.value.message
            try {
                load(key)
                if (!purchaseMessage.isNullOrBlank()) {
                    mutable.update { it.copy(message = purchaseMessage) }
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                // If offers fail to load after purchases were processed, the purchase result stays
                // and a note is appended to it. If the account changed, check throws here instead.
                check(key)
                mutable.update {
                    it.copy(message = purchaseMessage + " No se pudieron cargar nuevas ofertas de Google Play.")
                }
            }
        }
    }

    /**
     * Verifies each owned, completed purchase with the backend, then calls refresh and publishes
     * one summary message.
     */
    private suspend fun process(
        purchases: List<Purchase>,
        key: String,
    ) {
        // When no catalog is cached, for example when the listener fires before any load, a
        // catalog without offers is fetched.
        val context = catalog ?: load(key, includeOffers = false)
        check(key)
        var verified = 0
        var pending = false
        var foreignAccount = false
        purchases.forEach { purchase ->
            val owned = purchase.products.any { productId ->
                context.products.any { it.productId == productId }
            }
            val foreign = purchase.accountIdentifiers
                ?.obfuscatedAccountId
                ?.let { it != context.accountId } == true
            if (!owned) {
                return@forEach
            }
            if (foreign) {
                foreignAccount = true
                return@forEach
            }
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                pending = true
                return@forEach
            }
            // Any state other than PURCHASED or PENDING is skipped without being counted.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                return@forEach
            }
            check(key)
            // A purchase counts as one-time if any of its products matches a catalog entry that is
            // not a subscription.
            val oneTime = purchase.products.any { productId ->
                context.products.any {
                    it.productId == productId &&
                        it.purchaseType != "SUBSCRIPTION"
                }
            }
            val path = if (oneTime) "play/one-time/verify" else "play/verify"
            // A failed request or a response that is not JSON throws out of the loop. Later
            // purchases are then left unverified, and refresh does not run.
            val verification = request(
                path,
                JSONObject()
                    .put("purchaseToken", purchase.purchaseToken)
                    .toString(),
            )
            val result = JSONObject(verification)
            check(key)
            // Only an entitled subscription turns off purchaseAllowed. Verified one-time purchases
            // leave it as it is.
            if (!oneTime && result.optBoolean("entitled")) {
                mutable.update { it.copy(purchaseAllowed = false) }
            }
            verified += 1
        }
        // Runs even when no purchase matched, so a restore always refreshes the app's own state.
        refresh()
        check(key)
        mutable.update {
            it.copy(
                message = when {
                    pending -> "El pago está pendiente en Google Play. Premium se activará cuando se confirme."
                    verified > 0 -> "Compra comprobada. Se actualizaron tus beneficios."
                    foreignAccount -> "La compra encontrada pertenece a otra cuenta. Inicia sesión con la cuenta original."
                    else -> "Se actualizó tu suscripción. No hay compras nuevas que restaurar en esta cuenta de Google Play."
                },
            )
        }
    }

    fun buy(
        activity: Activity,
        selected: PlayOption,
    ) {
        action { key ->
            val context = load(key)
            if (!context.enabled ||
                !context.purchaseAllowed ||
                (selected.offer != null && !context.subscriptionPurchaseAllowed)
            ) {
                throw IllegalStateException("Ya existe una suscripción activa o el plan no está disponible. Actualiza el estado.")
            }
            // The selection is matched against the freshly loaded options by product, base plan,
            // offer id and one-time option id. The fresh instance supplies the details and token
            // that are launched.
            val current = mutable.value.options.firstOrNull {
                it.details.productId == selected.details.productId &&
                    it.offer?.basePlanId == selected.offer?.basePlanId &&
                    it.offer?.offerId == selected.offer?.offerId &&
                    it.oneTimeOptionId == selected.oneTimeOptionId
            } ?: throw IllegalStateException("El plan cambió. Actualiza las opciones de Google Play.")
            check(key)
            val flow = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(context.accountId)
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(current.details)
                            .apply {
                                // A subscription uses its offer token and a one-time product uses
                                // its stored token. When the token is null or blank, none is set.
                                val token = current.offer?.offerToken
                                    ?: current.oneTimeToken
                                if (!token.isNullOrBlank()) {
                                    setOfferToken(
                                        token,
                                    )
                                }
                            }
                            .build(),
                    ),
                )
                .build()
            // Returns once the Play screen is launched. The purchase outcome arrives later in the
            // client listener.
            val result = client.launchBillingFlow(activity, flow)
            if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Called inside a running action, so the restore is queued on operations and
                // starts after this job ends.
                restore()
            } else if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Recording the account keeps loading on until the listener receives the result.
                flowAccount = key
            } else {
                throw IllegalStateException(billingMessage(result))
            }
        }
    }

    /**
     * Opens Play's subscription page for this package, adding the first catalog product as sku
     * when a catalog is cached.
     */
    fun manage(context: Context) {
        val builder = Uri.parse("https://play.google.com/store/account/subscriptions")
            .buildUpon()
            .appendQueryParameter("package", context.packageName)
        catalog?.products?.firstOrNull()?.productId?.let {
            builder.appendQueryParameter("sku", it)
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, builder.build()))
        } catch (exception: Exception) {
            mutable.update {
                it.copy(message = "No se pudo abrir Google Play para administrar la suscripción.")
            }
        }
    }

    fun close() {
        closed = true
        client.endConnection()
    }

    /**
     * Connection-type codes share the restore hint. Any code not listed gets the generic retry
     * message.
     */
    private fun billingMessage(result: BillingResult): String = when (result.responseCode) {
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
            "Google Play no permite compras en este dispositivo o cuenta."
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.NETWORK_ERROR,
        ->
            "No se pudo conectar con Google Play. Revisa la conexión y restaura tus compras."
        else -> "Google Play no pudo completar la operación. Inténtalo nuevamente."
    }

    /**
     * The listener is the only place billing flow results arrive. It reads and clears flowAccount
     * first, so the loading state held by a launched flow is released whatever the response code is.
     */
    private val client = BillingClient.newBuilder(context)
        .setListener { result, list ->
            val launchedFor = flowAccount
            // Cleared before branching, so even a processing failure inside action can reset
            // loading through finish.
            flowAccount = null
            when (result.responseCode) {
                // The verification runs under whichever account is current when the result
                // arrives. A null purchase list becomes empty.
                BillingClient.BillingResponseCode.OK ->
                    action { key -> process(list.orEmpty(), key) }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    // The cancel message is shown only when no flow was recorded or the flow
                    // belonged to the current account.
                    if (launchedFor == null || launchedFor == account()) {
                        mutable.update {
                            it.copy(
                                loading = false,
                                message = "Compra cancelada. No se activó una nueva suscripción.",
                            )
                        }
                    }
                }
                // Starts a full restore so the existing purchase is verified and the entitlement
                // updated.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                    restore()
                else ->
                    mutable.update { it.copy(loading = false, message = billingMessage(result)) }
            }
        }
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .enablePrepaidPlans()
                .build(),
        )
        .enableAutoServiceReconnection()
        .build()
}
