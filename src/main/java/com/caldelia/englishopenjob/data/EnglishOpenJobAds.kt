/*
 * Wraps a shared ad SDK for this app and exposes the gateway's coin reward, daily limit and banner
 * unit, which the gateway gets through the account repository and guest registration. prepare
 * refreshes the SDK and should succeed before banners or coin rewards are used, and it reports any
 * problem through catalogIssue. Session markers tie asynchronous coin lookups to the session that
 * started them, so results that arrive after the session is replaced are dropped.
 */
package com.caldelia.englishopenjob.data

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.sdk.ads.AdMobAds
import com.caldelia.sdk.core.CoreFailure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class EnglishOpenJobAds(
    account: HttpAccountRepository,
    guest: GuestRegistration,
) {
    private val gateway = EnglishOpenJobAdGateway(account, guest)
    private val sdk = AdMobAds(gateway = gateway)
    /**
     * Holds the user-facing reason that ads are limited. Null means there is no known issue.
     */
    private val rulesIssue = MutableStateFlow<String?>(null)
    val available: StateFlow<Boolean> = sdk.available
    val coinReward: StateFlow<Long?> = gateway.coinReward
    val coinDailyLimit: StateFlow<Int?> = gateway.coinDailyLimit
    val rewardIntervalSeconds: Int get() = gateway.rewardIntervalSeconds
    val bannerUnit: StateFlow<String?> = gateway.bannerUnit
    val catalogIssue: StateFlow<String?> = rulesIssue.asStateFlow()

    fun clearRules() { gateway.clearRules(); rulesIssue.value = null }

    fun initialize(activity: Activity) = sdk.initialize(activity)

    suspend fun prepare(): Boolean {
        // Cancellation is rethrown so the caller's coroutine still stops. Any other failure clears
        // the cached rules and becomes a message plus a false result instead of an exception.
        try { sdk.refreshOrThrow() } catch (error: CancellationException) { throw error } catch (error: Exception) {
            clearRules(); rulesIssue.value = adFailure(error, "consultar los anuncios"); return false
        }
        // After a successful refresh, a missing coin reward still counts as an issue. A missing
        // banner unit is only logged, because banner() then just returns null.
        rulesIssue.value = if (coinReward.value == null) {
            Log.w("EnglishOpenJobAds", "Payments no ofreció rewarded_optional para esta sesión.")
            "Payments no ofrece videos por monedas para esta sesión."
        } else null
        if (!useDemoBanner && bannerUnit.value == null) {
            Log.w("EnglishOpenJobAds", "Payments no ofreció catalog_banner para esta sesión.")
        }
        return true
    }

    internal fun adFailure(failure: Exception, action: String): String {
        // Keeps only letters, digits and underscores, up to 64 characters, so "rate limited!"
        // becomes "ratelimited".
        fun clean(value: String) = value.filter { it.isLetterOrDigit() || it == '_' }.take(64)
        val code = when (failure) {
            is AccountFailure -> failure.code
            is CoreFailure -> failure.code
            else -> failure::class.java.simpleName
        }.let(::clean)
        val trace = when (failure) {
            is AccountFailure -> failure.traceId
            is CoreFailure -> failure.traceId
            else -> null
        }?.takeIf {
            // A trace is shown only when it is exactly 36 hex digits or hyphens, the length of a
            // standard UUID string. Any other value drops the reference.
            Regex("[0-9a-fA-F-]{36}").matches(it)
        }
        val reference = trace?.let { " Referencia: $it" }.orEmpty()
        Log.w("EnglishOpenJobAds", "No se pudo $action. Código: $code.$reference")
        val message = when (code) {
            "UNAUTHORIZED" -> "El servidor no pudo validar tu sesión para los videos."
            "FORBIDDEN", "HTTP_403" -> "Payments rechazó el acceso a los anuncios para esta aplicación."
            "BILLING_NOT_CONFIGURED" -> "Payments aún no tiene configurados los anuncios para este acceso."
            "PROVIDER_UNAVAILABLE" -> "El servicio de anuncios no está disponible temporalmente."
            "RATE_LIMITED", "HTTP_429" -> "Se alcanzó el límite de solicitudes de anuncios. Inténtalo más tarde."
            "NETWORK_ERROR" -> "No pudimos conectar para $action. Comprueba tu conexión e inténtalo de nuevo."
            "RESOURCE_UNAUTHORIZED" -> "El servidor no pudo validar tu sesión para los videos."
            else -> "No se pudo $action. Inténtalo de nuevo."
        }
        return message + reference
    }

    suspend fun coinBalance(marker: String): AdCoinBalance? {
        if (!sessionCurrent(marker)) return null
        // The session is checked again after the suspending lookup, so a balance fetched while the
        // session changed is returned as null.
        return gateway.coinBalance().takeIf { sessionCurrent(marker) }
    }

    fun banner(activity: Activity, widthDp: Int, listener: AdListener): AdView? {
        // No view is built when the SDK is unavailable, the activity is closing, or the session
        // has no banner unit.
        if (!available.value || activity.isFinishing || activity.isDestroyed) return null
        val unit = if (useDemoBanner) DEMO_BANNER_UNIT else bannerUnit.value ?: return null
        return AdView(activity).apply {
            adUnitId = unit
            // The SDK picks the banner height for this width in the current orientation.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp)
            adListener = listener
            loadAd(AdRequest.Builder().build())
        }
    }

    fun interstitial(activity: Activity, placement: String, done: () -> Unit = {}) =
        sdk.interstitial(activity, placement, done)

    suspend fun rewarded(
        activity: Activity,
        placement: String,
        onViewed: (Boolean, String?) -> Unit,
    ) = sdk.rewarded(activity, placement, onViewed)

    /**
     * coinBalance and waitForCoinBalance take a marker from here and check it through
     * sessionCurrent.
     */
    fun sessionMarker(): String = gateway.snapshot()
    fun sessionCurrent(marker: String): Boolean = gateway.current(marker)

    suspend fun waitForCoinBalance(
        previous: AdCoinBalance,
        marker: String,
    ): AdCoinBalance? {
        // Polls up to seven times, one second apart (about six seconds of waiting), until the
        // total rises within the same generation. With a previous total of 10, a reading of 10
        // keeps waiting and a reading of 15 is returned.
        repeat(7) { attempt ->
            // A stale session ends the wait; a failed lookup is retried.
            val current = try {
                coinBalance(marker) ?: return null
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                null
            }
            if (current != null &&
                current.generation == previous.generation &&
                current.total > previous.total
            ) return current
            if (attempt < 6) delay(1_000)
        }
        return null
    }

    companion object {
        // Demo banner unit, used only while useDemoBanner is set.
        private const val DEMO_BANNER_UNIT = "ca-app-pub-3940256099942544/9214589741"

        const val CATALOG_BANNER = "catalog_banner"
        val useDemoBanner = false
    }
}
