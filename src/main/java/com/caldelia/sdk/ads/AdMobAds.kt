/*
 * Shows banner, interstitial and rewarded ads only when user consent allows ad requests and a
 * placement rule of the matching format exists. The rules come from the gateway first, then from
 * core. initialize runs the consent flow, then starts MobileAds once, and publishes the result in
 * available. banner, interstitial and rewarded each look up a rule by placement and format and
 * check available before loading anything. rewarded first fetches a session holding the ad unit
 * and custom data. showReward then reports whether the ad was earned while the captured session
 * still matches.
 */
package com.caldelia.sdk.ads

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.caldelia.sdk.core.CoreClients
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class AdMobAds(
    private val core: CoreClients? = null,
    private val gateway: AdMonetizationGateway? = null
) {
    /**
     * Backing flow for available; it stays false until the consent pass reports that ads can be
     * requested.
     */
    private val mutable = MutableStateFlow(false)        
    val available = mutable.asStateFlow()
    /**
     * This list is replaced whole on each refresh. When it is empty, every lookup misses: banner
     * returns null, interstitial calls done at once, and rewarded throws.
     */
    private var rules: List<AdRule> = emptyList()
    /**
     * Maps each placement to the SystemClock.elapsedRealtime value of its last interstitial show,
     * and is read by the interval check.
     */
    private val shown = mutableMapOf<String, Long>()            
    /**
     * Ensures MobileAds.initialize runs once per instance; later consent passes only update
     * available.
     */
    private var initialized = false       
    /**
     * Swallows ordinary failures but rethrows CancellationException, so cancelling the calling
     * coroutine still works.
     */
    suspend fun refresh() {
        try {
            refreshOrThrow()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // refreshOrThrow has already cleared the rules
        }
    }
    suspend fun refreshOrThrow() {
        try {
            // The gateway is asked first and core is used only if the gateway's result is null. If
            // both are null, the method returns and leaves the current rules unchanged.
            val json = gateway?.monetization()
                ?: core?.monetization()
                ?: return
            rules = parseAdRules(json)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Clears the rules before rethrowing, so a failed fetch disables every placement
            // instead of keeping the previous rules.
            rules = emptyList()
            throw e
        }
    }

    fun initialize(activity: Activity) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        val params = ConsentRequestParameters.Builder()
            .build()

        // Both the success and the error callback end in initializeStart, so an update error still
        // lets ads start whenever canRequestAds is already true.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) {
                    initializeStart(consentInformation, activity)
                }
            },
            {
                initializeStart(consentInformation, activity)
            }
        )
    }

    private fun initializeStart(consentInformation: ConsentInformation, activity: Activity) {
        if (consentInformation.canRequestAds()) {
            if (!initialized) {
                initialized = true
                // When initialization completes, canRequestAds is read again and written on the UI
                // thread.
                MobileAds.initialize(activity.applicationContext) {
                    activity.runOnUiThread {
                        mutable.value = consentInformation.canRequestAds()
                    }
                }
            } else {
                mutable.value = true
            }
        } else {
            mutable.value = false
        }
    }

    fun privacy(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) {
            mutable.value = UserMessagingPlatform.getConsentInformation(activity).canRequestAds()
        }
    }

    fun banner(activity: Activity, placement: String): AdView? =
        banner(activity, placement, null)

    fun banner(activity: Activity, placement: String, listener: AdListener?): AdView? {        
        val rule = rules.firstOrNull {
            it.placement == placement && it.format == "BANNER"
        } ?: return null
        // A missing rule and missing consent both give null, so callers cannot tell the two cases
        // apart.
        if (!available.value) return null
        return AdView(activity).apply {
            adUnitId = rule.adUnit
            setAdSize(AdSize.BANNER)
            listener?.let { adListener = it }
            loadAd(AdRequest.Builder().build())
        }
    }

    fun interstitial(activity: Activity, placement: String, done: () -> Unit) {        
        val rule = rules.firstOrNull {
            it.placement == placement && it.format == "INTERSTITIAL"
        } ?: return done()
        if (!available.value) return done()
        // A placement never shown counts as shown a day ago
        if (
            SystemClock.elapsedRealtime() - (shown[placement] ?: -86_400_000L) <
            rule.intervalSeconds * 1_000L
        ) return done()
        InterstitialAd.load(
            activity,
            rule.adUnit,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) = done()
                override fun onAdLoaded(ad: InterstitialAd) {
                    // Every callback path here ends in done, whether the load fails, the activity
                    // is closing, the ad is dismissed or it fails to show.
                    if (activity.isFinishing || activity.isDestroyed) return done()
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() = done()
                        override fun onAdFailedToShowFullScreenContent(error: AdError) = done()
                    }
                    // The time is recorded before show, so a show that fails still starts the
                    // interval.
                    shown[placement] = SystemClock.elapsedRealtime()
                    ad.show(activity)
                }
            }
        )
    }

    suspend fun rewarded(
        activity: Activity,
        placement: String,
        onViewed: (Boolean, String?) -> Unit
    ) {
        // Unlike banner and interstitial, which give up quietly, this method throws
        // IllegalStateException when ads are unavailable or the placement has no REWARDED rule.
        check(available.value) { "Los anuncios aún no están disponibles" }
        check(rules.any { it.placement == placement && it.format == "REWARDED" }) {
            "Ubicación deshabilitada"
        }
        when {
            gateway != null -> {
                // The snapshot is taken before the session request and later passed to current(),
                // so a session change after this point makes the reward report false.
                val snapshot = gateway.snapshot()
                val session = gateway.rewardSession(placement)
                // Loading and showing run on the main thread, without a dispatch if the caller is
                // already there.
                withContext(Dispatchers.Main.immediate) {
                    showReward(
                        activity,
                        session["adUnit"].asString,
                        session["customData"].asString,
                        { gateway.current(snapshot) },
                        onViewed
                    )
                }
            }
            core != null -> {
                val session = core.session.snapshot()
                val reward = core.rewardSession(placement)
                withContext(Dispatchers.Main.immediate) {
                    showReward(
                        activity,
                        reward["adUnit"].asString,
                        reward["customData"].asString,
                        { core.session.current(session) },
                        onViewed
                    )
                }
            }
            else -> require(false) { "Configura CoreClients o AdMonetizationGateway" }
        }
    }

    fun showReward(
        activity: Activity,
        unit: String,
        data: String,
        current: () -> Boolean = { true },
        onViewed: (Boolean, String?) -> Unit
    ) {
        // A blank unit or blank custom data fails at once, without loading an ad.
        if (!available.value || unit.isBlank() || data.isBlank()) {
            onViewed(false, "No hay anuncios disponibles")
            return
        }
        RewardedAd.load(
            activity,
            unit,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.w(
                        "SampleSdkAds",
                        "AdMob no cargó el video. Código: ${error.code}. ${error.message}"
                    )
                    onViewed(
                        false,
                        "AdMob no cargó el video (código ${error.code})."
                    )
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    // Checks again after the asynchronous load, because the session or the
                    // activity may have changed while loading.
                    if (!current() || activity.isFinishing || activity.isDestroyed) {
                        return onViewed(false, "La sesión cambió")
                    }
                    // The custom data is attached to the ad's server-side verification options.
                    ad.setServerSideVerificationOptions(
                        ServerSideVerificationOptions.Builder()
                            .setCustomData(data)
                            .build()
                    )
                    // earned is set only in the reward callback. The result is reported when the
                    // ad is dismissed, and it is true only if the reward was earned and the
                    // session is still current.
                    var earned = false
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() =
                            onViewed(earned && current(), null)
                        override fun onAdFailedToShowFullScreenContent(error: AdError) =
                            onViewed(false, "No se pudo mostrar el anuncio")
                    }
                    ad.show(activity) { earned = true }
                }
            }
        )
    }
}
