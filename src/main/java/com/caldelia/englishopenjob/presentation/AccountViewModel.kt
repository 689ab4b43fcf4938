/*
 * Keeps one AccountUiState flow that drives sign-in, session checks, billing, checkout, payment
 * returns and account deletion, backed by AccountRepository. Most user actions go through run,
 * which allows one action at a time through the loading flag and cancels background session checks
 * so they cannot overwrite its result. A payment return stores a pending session id or reference;
 * verifyPending then matches it against the operations that loadBilling last published, so
 * loadBilling must run first. paymentVersion and the captured user id let late results from a
 * cleared return or a replaced account be dropped. Repository invalidations reset the session from
 * outside at any time.
 */
package com.caldelia.englishopenjob.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AccountUser
import com.caldelia.englishopenjob.domain.model.BillingOverview
import com.caldelia.englishopenjob.domain.model.GoogleChallenge
import com.caldelia.englishopenjob.domain.repository.AccountRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class AccountViewModel(private val repository: AccountRepository) : ViewModel() {
    private val mutable = MutableStateFlow(AccountUiState())
    val state: StateFlow<AccountUiState> = mutable.asStateFlow()
    /**
     * Request key sent to repository.checkout when the caller gives none; a new one is drawn after
     * login, logout, an account change, a confirmed or expired verification, or when the operation
     * using it expired or was rejected.
     */
    private var paymentKey = UUID.randomUUID().toString()
    private var actionJob: Job? = null
    /**
     * Raised by each run and by continueAsGuest; run's finally only clears loading when its own
     * number is still the latest, so a cancelled older action cannot end the loading state of a
     * newer one.
     */
    private var actionVersion = 0L
    private var billingRefresh: Job? = null
    /**
     * Raised by clearPaymentReturn; verifyPending compares it before and after its network call to
     * drop results for a return that was cleared or replaced meanwhile.
     */
    private var paymentVersion = 0L
    /**
     * Set only by paymentReturn on "success", after format checks; when both are set,
     * verifyPending matches by pendingReference.
     */
    private var pendingCheckout: String? = null
    private var pendingReference: String? = null
    private var revalidation: Job? = null
    private var sessionCheck: Job? = null

    init {
        viewModelScope.launch {
            // Each invalidation drops any pending payment return, draws a new payment key and
            // signs the user out in the UI while showing the expiry message.
            repository.invalidations.collect {
                pendingCheckout = null
                pendingReference = null
                paymentKey = UUID.randomUUID().toString()
                mutable.update {
                    it.copy(
                        user = null,
                        billing = null,
                        plans = null,
                        checking = false,
                        message = "La sesión expiró. Ingresa nuevamente para continuar.",
                        error = null,
                        checkoutUrl = null,
                        paymentReturned = false,
                        deletionScope = null,
                        deletionRequest = null
                    )
                }
            }
        }
        // Starts the first session lookup as soon as the view model exists.
        checkSession()
    }

    private fun clearPaymentReturn() {
        paymentVersion += 1
        pendingCheckout = null
        pendingReference = null
    }

    private fun accountChanged(account: AccountUser?) {
        // Returns early when nobody was signed in or the id is unchanged, so a first sign-in keeps
        // state, while a switch from user "a" to "b", or from "a" to null, clears billing and the
        // payment return.
        if (mutable.value.user?.id == null || mutable.value.user?.id == account?.id) return
        clearPaymentReturn()
        paymentKey = UUID.randomUUID().toString()
        mutable.update {
            it.copy(
                billing = null,
                plans = null,
                error = null,
                message = null,
                checkoutUrl = null
            )
        }
    }

    fun checkSession() {
        // Skipped while a run action holds loading; a newer call cancels the older lookup so only
        // one result lands.
        if (mutable.value.loading) return
        sessionCheck?.cancel()
        mutable.update { it.copy(checking = true, sessionError = null) }
        sessionCheck = viewModelScope.launch {
            try {
                val user = try {
                    repository.current()
                } catch (failure: AccountFailure) {
                    // A failing lookup goes to sessionError, kept apart from error, which carries
                    // billing failures further down.
                    mutable.update { it.copy(checking = false, sessionError = failure) }
                    return@launch
                }
                accountChanged(user)
                mutable.update { it.copy(user = user, checking = false) }
                // Signed-out and offline users get no billing request.
                if (user == null || user.offline) return@launch
                try {
                    loadBilling()
                    verifyPending()
                } catch (failure: AccountFailure) {
                    mutable.update { it.copy(error = failure) }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                mutable.update {
                    it.copy(
                        checking = false,
                        sessionError = AccountFailure("No pudimos comprobar tu sesión.", "NETWORK_ERROR")
                    )
                }
            }
        }
    }

    fun revalidate() {
        // Revalidation needs a signed-in user and no other check or action running; a running
        // revalidation is not restarted.
        if (mutable.value.user == null || mutable.value.checking || mutable.value.loading) return
        if (revalidation?.isActive == true) return
        revalidation = viewModelScope.launch {
            val userId = mutable.value.user?.id
            try {
                val user = repository.current()
                // The account changed while the request was running.
                if (mutable.value.user?.id != userId) return@launch
                // The server no longer knows the session, so the whole state goes back to a
                // signed-out default.
                if (user == null) {
                    accountChanged(null)
                    mutable.update { AccountUiState(checking = false) }
                    return@launch
                }
                accountChanged(user)
                mutable.update { it.copy(user = user, sessionError = null) }
                // Reads the user back from state because the update above may have replaced it.
                val current = mutable.value.user
                if (current == null || current.offline) return@launch
                try {
                    loadBilling()
                    verifyPending()
                } catch (failure: AccountFailure) {
                    mutable.update { it.copy(error = failure) }
                }
            } catch (failure: AccountFailure) {
                mutable.update {
                    // UNAUTHORIZED signs the user out entirely; any other failure only shows as an
                    // error.
                    if (failure.code == "UNAUTHORIZED") {
                        AccountUiState(checking = false)
                    } else {
                        it.copy(error = failure)
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                mutable.update { it.copy(error = AccountFailure("La conexión es inestable. Intenta nuevamente.", "NETWORK_ERROR")) }
            }
        }
    }

    /**
     * Sets loading before launching and does nothing when another action still holds it, so a
     * second tap while one runs is ignored.
     */
    private fun run(action: suspend () -> Unit) {
        if (mutable.value.loading) return
        revalidation?.cancel()
        sessionCheck?.cancel()
        mutable.update { it.copy(loading = true, error = null, checking = false) }
        // The number this action must still own in its finally block to clear loading.
        val version = ++actionVersion
        actionJob = viewModelScope.launch {
            try {
                action()
            } catch (failure: AccountFailure) {
                // Repository failures keep their own message; any other exception except
                // cancellation becomes a generic NETWORK_ERROR.
                mutable.update { it.copy(error = failure) }
            } catch (failure: CancellationException) {
                throw failure
            } catch (_: Exception) {
                mutable.update { it.copy(error = AccountFailure("La conexión es inestable. Intenta nuevamente.", "NETWORK_ERROR")) }
            } finally {
                if (version == actionVersion) mutable.update { it.copy(loading = false) }
            }
        }
    }

    private fun refreshBillingAfterLogin() {
        billingRefresh?.cancel()
        // Launched outside run so a slow billing load does not block the user after sign-in.
        if (mutable.value.user?.id == null) return
        billingRefresh = viewModelScope.launch {
            try {
                loadBilling()
                verifyPending()
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Billing is refreshed again later; a failure here is not shown.
            }
        }
    }

    fun continueAsGuest() {
        if (mutable.value.user != null) return
        // Raising actionVersion makes the finally of any cancelled action leave loading alone; the
        // new default state already has it false.
        actionVersion += 1
        actionJob?.cancel()
        sessionCheck?.cancel()
        revalidation?.cancel()
        billingRefresh?.cancel()
        mutable.update { AccountUiState(checking = false) }
    }

    private suspend fun loadBilling(): BillingOverview? {
        // Returns null without a signed-in user, or when the user changes during either request,
        // so callers such as checkout stop there.
        val userId = mutable.value.user?.id ?: return null
        val billing = repository.billing()
        if (mutable.value.user?.id != userId) return null
        // Billing is published before plans are requested so operations show even if the plans
        // request fails.
        mutable.update {
            it.copy(
                billing = billing
            )
        }
        val plans = repository.plans()
        if (mutable.value.user?.id != userId) return null
        // When the operation made with the current key expired or was rejected, a fresh key keeps
        // the next checkout from reusing it.
        if (billing.operations.any { it.requestKey == paymentKey && it.status in listOf("EXPIRED", "REJECTED") }) {
            paymentKey = UUID.randomUUID().toString()
        }
        mutable.update {
            it.copy(
                billing = billing,
                plans = plans
            )
        }
        return billing
    }

    fun authenticate(register: Boolean, email: String, password: String, name: String) = run {
        mutable.update { it.copy(message = null, registrationPending = false) }
        val cleanEmail = email.trim()
        if (!cleanEmail.matches(Regex("[^\\s@]+@[^\\s@]+\\.[^\\s@]+"))) throw AccountFailure("Escribe un correo electrónico válido.", "INVALID_EMAIL")
        if (password.isEmpty()) throw AccountFailure("Escribe tu contraseña.", "INVALID_PASSWORD")
        if (register && (name.trim().isEmpty() || name.trim().length > 60)) {
            throw AccountFailure("Escribe tu nombre, con un máximo de 60 caracteres.", "INVALID_NAME")
        }
        // The 12 to 72 length rule only applies on registration; login only rejects an empty
        // password.
        if (register && password.length !in 12..72) throw AccountFailure("La contraseña debe tener entre 12 y 72 caracteres.", "INVALID_PASSWORD")
        val user = try {
            withTimeout(30_000) {
                if (register) repository.register(cleanEmail, password, name.trim()) else repository.login(cleanEmail, password)
            }
        } catch (_: TimeoutCancellationException) {
            throw AccountFailure(
                "El servicio de acceso tardó demasiado. Puedes reintentarlo o entrar como invitado.",
                "AUTH_TIMEOUT"
            )
        }
        // A null user means the account was created but waits for the emailed verification code.
        if (user == null) {
            mutable.update {
                it.copy(
                    registrationPending = true,
                    message = "Revisa tu correo para obtener el código de verificación. Si no lo recibes, pulsa «Enviar otro código»."
                )
            }
        } else {
            // Must run before the state is replaced, since it compares the new user with the one
            // still in state.
            accountChanged(user)
            mutable.update {
                // The fresh state drops messages, billing and deletion data but keeps
                // paymentReturned; loading stays true until run's finally clears it.
                AccountUiState(
                    user = user,
                    loading = true,
                    checking = false,
                    paymentReturned = it.paymentReturned
                )
            }
            paymentKey = UUID.randomUUID().toString()
            refreshBillingAfterLogin()
        }
    }

    fun google(tokenProvider: suspend (GoogleChallenge) -> String?) = run {
        // googleStage carries progress text through the three steps; only the challenge request
        // has a timeout.
        mutable.update { it.copy(googleStage = "Conectando con el servicio de acceso…") }
        val challenge = try {
            withTimeout(10_000) { repository.googleChallenge() }
        } catch (_: TimeoutCancellationException) {
            throw AccountFailure("El servicio de acceso no respondió. Vuelve a intentarlo.", "AUTH_TIMEOUT")
        }
        mutable.update { it.copy(googleStage = "Abriendo Google…") }
        val idToken = tokenProvider(challenge)
        // A null token from the provider ends the action with a message instead of an error.
        if (idToken == null) {
            mutable.update {
                it.copy(
                    message = "Google no pudo completar el acceso. Puedes volver a intentarlo o entrar con tu correo."
                )
            }
            return@run
        }
        mutable.update { it.copy(googleStage = "Verificando tu cuenta…") }
        val user = repository.googleLogin(idToken)
        accountChanged(user)
        mutable.update {
            AccountUiState(user = user, loading = true, checking = false, paymentReturned = it.paymentReturned)
        }
        paymentKey = UUID.randomUUID().toString()
        refreshBillingAfterLogin()
    }

    fun logout() = run {
        billingRefresh?.cancel()
        // The local reset in finally happens even when the server logout fails; that failure then
        // reaches run and is shown on the new signed-out state.
        try {
            repository.logout()
        } finally {
            clearPaymentReturn()
            mutable.update { AccountUiState(loading = true, checking = false) }
            paymentKey = UUID.randomUUID().toString()
        }
    }

    fun reviewDeletion() = run {
        val scope = repository.deletionScope()
        // The scope must name this application before it is shown for review.
        if (scope.application != "englishopenjob") {
            throw AccountFailure("El alcance no corresponde a EnglishOpenJob.", "APPLICATION_MISMATCH")
        }
        mutable.update { it.copy(deletionScope = scope, deletionRequest = null) }
    }

    fun requestDeletion() = run {
        // A request can only be sent after reviewDeletion stored a scope.
        if (mutable.value.deletionScope == null) return@run
        val request = repository.requestDeletion()
        if (request.application != "englishopenjob") {
            throw AccountFailure("El alcance no corresponde a EnglishOpenJob.", "APPLICATION_MISMATCH")
        }
        mutable.update { it.copy(message = "Enviamos el código a tu correo.", deletionRequest = request) }
    }

    fun closeDeletion() {
        mutable.update { it.copy(deletionScope = null, deletionRequest = null) }
    }

    fun confirmDeletion(code: String, acknowledged: Boolean) = run {
        val request = mutable.value.deletionRequest ?: return@run
        // Anything but exactly four digits, or a missing acknowledgement, returns without a
        // message or request.
        if (!code.matches(Regex("[0-9]{4}")) || !acknowledged) return@run
        val result = repository.confirmDeletion(request.requestId, code, true)
        clearPaymentReturn()
        // The account is deactivated, so state resets to signed out with the purge time from the
        // result in the message.
        mutable.update {
            AccountUiState(
                loading = true,
                message = "Tu cuenta está desactivada. Eliminación programada: ${result.purgeAt}. Contacta a soporte si necesitas restaurarla antes de esa fecha.",
                checking = false
            )
        }
    }

    fun contact(phone: String) = run {
        val user = repository.contact(phone)
        mutable.update { it.copy(user = user, message = "Teléfono guardado.") }
    }

    fun recordAccess(screen: String) {
        // Not routed through run, so it never blocks or is blocked by other actions.
        viewModelScope.launch {
            try {
                repository.recordAccess(screen)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Access records are best effort.
            }
        }
    }

    fun theme(theme: String) {
        val current = mutable.value.user ?: return
        if (current.theme == theme) return
        // The theme is applied locally at once; the saved user only replaces it if the same
        // account is still signed in.
        mutable.update { it.copy(user = current.copy(theme = theme), error = null) }
        viewModelScope.launch {
            try {
                val saved = repository.preferences(current.displayName, theme)
                mutable.update {
                    if (it.user?.id == current.id) it.copy(user = saved) else it
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // The local theme stays applied when saving fails.
            }
        }
    }

    fun refresh() = run {
        loadBilling()
        verifyPending()
    }

    fun confirmEmail(email: String, code: String) = run {
        repository.confirmEmail(email.trim(), code.trim())
        mutable.update {
            it.copy(message = "Correo confirmado. Ya puedes iniciar sesión.", registrationPending = false)
        }
    }

    fun resendEmail(email: String) = run {
        repository.resendEmail(email.trim())
        mutable.update { it.copy(message = "Si la cuenta permite la operación, recibirás un código. Espera un minuto entre solicitudes.") }
    }

    fun recover(email: String) = run {
        repository.recover(email.trim())
        mutable.update { it.copy(message = "Si el correo está registrado, recibirás un código de recuperación.") }
    }

    fun resetPassword(email: String, code: String, password: String) = run {
        repository.resetPassword(email.trim(), code.trim(), password)
        mutable.update { it.copy(message = "Contraseña actualizada. Inicia sesión nuevamente.") }
    }

    fun paymentReturn(status: String?, sessionId: String?, reference: String? = null) {
        // Any older pending return is cleared first, so late verification results for it are
        // dropped through paymentVersion.
        clearPaymentReturn()
        mutable.update { it.copy(error = null, paymentReturned = true) }
        when (status) {
            "cancelled" -> {
                mutable.update { it.copy(message = "Cancelaste el checkout. Tu plan no cambió.") }
                // run may skip this silently when another action still holds loading.
                if (mutable.value.user != null) run { loadBilling() }
            }
            "success" -> {
                // The reference must be "pay-" plus 64 lowercase hex digits and the session id 5
                // to 140 letters, digits, "_" or "-"; failing values become null, and with both
                // null verifyPending does nothing.
                pendingReference = reference?.takeIf { it.matches(Regex("pay-[a-f0-9]{64}")) }
                pendingCheckout = sessionId?.takeIf { it.matches(Regex("[a-zA-Z0-9_-]{5,140}")) }
                if (mutable.value.user != null) run {
                    loadBilling()
                    verifyPending()
                }
            }
        }
    }

    fun consumePaymentReturn() {
        mutable.update { it.copy(paymentReturned = false) }
    }

    /**
     * Settles a pending payment return against the billing already in state, calling the provider
     * check only when the matched operation has a session id and is not yet final.
     */
    private suspend fun verifyPending() {
        if (pendingCheckout == null && pendingReference == null) return
        val userId = mutable.value.user?.id ?: return
        // Captured before any request so a return cleared while the call runs can be detected.
        val version = paymentVersion
        val billing = mutable.value.billing ?: return
        val operation = if (pendingReference != null) {
            billing.operations.firstOrNull { it.reference == pendingReference }
        } else {
            billing.operations.firstOrNull { it.providerSessionId == pendingCheckout }
        }
        // No operation of this account matches, so the return is discarded with a message that
        // depends on the current plan.
        if (operation == null) {
            clearPaymentReturn()
            mutable.update {
                it.copy(
                    error = null,
                    message = if (billing.plan == "PREMIUM") {
                        "Se descartó un retorno anterior. Tu cuenta Plus continúa activa."
                    } else {
                        "El retorno anterior no corresponde a una operación de esta cuenta. Puedes contratar Plus con esta cuenta."
                    }
                )
            }
            return
        }
        // Already active with a completed operation, so no provider check is needed.
        if (billing.plan == "PREMIUM" && operation.status == "COMPLETED") {
            clearPaymentReturn()
            mutable.update { it.copy(error = null, message = "Pago verificado. Plus ya está activo.") }
            return
        }
        if (operation.status in listOf("EXPIRED", "REJECTED")) {
            clearPaymentReturn()
            mutable.update {
                it.copy(
                    error = null,
                    message = if (operation.status == "EXPIRED") {
                        "Este checkout venció. Puedes iniciar una nueva operación."
                    } else {
                        "La operación anterior fue rechazada. Revisa tu método de pago antes de volver a intentarlo."
                    }
                )
            }
            return
        }
        val sessionId = operation.providerSessionId
        // Without a provider session id the operation cannot be verified yet, and the pending
        // return stays for a later refresh.
        if (sessionId == null) {
            mutable.update {
                it.copy(error = null, message = "La operación de esta cuenta sigue en proceso. Actualiza su estado para continuar.")
            }
            return
        }
        val verification = try {
            repository.verifyCheckout(sessionId)
        } catch (failure: AccountFailure) {
            // Failures for another account or an older payment return are dropped.
            if (mutable.value.user?.id != userId || paymentVersion != version) return
            // Only CHECKOUT_NOT_FOUND is handled here; other failures go to the caller, which
            // shows them as an error.
            if (failure.code != "CHECKOUT_NOT_FOUND") throw failure
            clearPaymentReturn()
            mutable.update {
                it.copy(error = null, message = "El retorno anterior ya no está disponible. Actualiza el estado antes de contratar Plus.")
            }
            return
        }
        if (mutable.value.user?.id != userId || paymentVersion != version) return
        mutable.update {
            it.copy(
                billing = verification.billing,
                error = null,
                message = if (verification.confirmed) {
                    "Pago verificado. Plus ya está activo."
                } else if (verification.status == "EXPIRED") {
                    "Este checkout venció. Puedes iniciar una nueva operación."
                } else {
                    "El proveedor aún no confirma este pago. Actualiza el estado en tu cuenta."
                }
            )
        }
        // A confirmed or expired result ends the pending return and draws a new payment key; an
        // unconfirmed one stays pending.
        if (verification.confirmed || verification.status == "EXPIRED") {
            clearPaymentReturn()
            paymentKey = UUID.randomUUID().toString()
        }
    }

    fun checkout(key: String? = null, provider: String = "STRIPE") = run {
        val userId = mutable.value.user?.id ?: return@run
        // Billing is reloaded and any pending return settled first, so an account that just became
        // PREMIUM is not sent to checkout again.
        val overview = loadBilling() ?: return@run
        verifyPending()
        if (mutable.value.user?.id != userId) return@run
        // Checks both the state after verifyPending and the loaded overview.
        if (mutable.value.billing?.plan == "PREMIUM" || overview.plan == "PREMIUM") {
            mutable.update { it.copy(message = "Tu cuenta Plus ya está activa. Puedes administrar tu suscripción.") }
            return@run
        }
        val operation = repository.checkout(key ?: paymentKey, provider)
        if (mutable.value.user?.id != userId) return@run
        // Keeps the server's request key so a retry of this checkout reuses it.
        paymentKey = operation.requestKey
        mutable.update { it.copy(checkoutUrl = operation.checkoutUrl) }
        // Reloads so the new operation shows in billing next to the checkout URL.
        loadBilling()
    }

    fun portal() {
        run {
            val portalUrl = repository.portal()
            // The portal link reuses checkoutUrl, so the screen opens it the same way as a
            // checkout.
            mutable.update { it.copy(checkoutUrl = portalUrl) }
        }
    }

    /**
     * Combines user id and paymentVersion, for example "u1:2" after two clears; it changes
     * whenever a payment return is cleared and is null when signed out.
     */
    fun playAccountKey(): String? = state.value.user?.let { "${it.id}:${paymentVersion}" }

    /**
     * Passes straight to the repository without the run gate, so failures reach the caller.
     */
    suspend fun playRequest(path: String, body: String?): String =
        repository.playRequest(path, body)

    /**
     * Calls loadBilling directly, without the loading flag; repository failures reach the caller.
     */
    suspend fun refreshPlayEntitlement() {
        loadBilling()
    }
}
