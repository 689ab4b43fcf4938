// Stand-in, not the Google Mobile Ads SDK (see com.google.android.gms.ads.Ads): a rewarded video loads (reported on
// the main thread) and, when shown, shows nothing, reports the reward earned and is dismissed at once. It also
// plays the ad network's part in server-side verification: where the real network's server calls the publisher's
// verification URL with the custom data of the rewarded session, this sends that GET to the app's backend, at the
// origin the app is pointed at (system property caldelia.http.origin) and the path SSV_PATH. Without that setting
// no verification is sent, and the backend credits nothing.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.onMainThread
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlin.concurrent.thread

class ServerSideVerificationOptions private constructor(val customData: String) {
    class Builder {
        private var customData = ""
        fun setCustomData(value: String) = apply { customData = value }
        fun build() = ServerSideVerificationOptions(customData)
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) = Unit
    open fun onAdFailedToLoad(error: LoadAdError) = Unit
}

class RewardedAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var verification: ServerSideVerificationOptions? = null

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions) {
        verification = options
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        listener.onUserEarnedReward()
        verification?.let(::verify)
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    private fun verify(options: ServerSideVerificationOptions) {
        val origin = System.getProperty("caldelia.http.origin")?.trimEnd('/') ?: return
        val query = mapOf(
            "ad_unit" to adUnitId,
            "custom_data" to options.customData,
            "transaction_id" to UUID.randomUUID().toString(),
            "timestamp" to System.currentTimeMillis().toString(),
        ).entries.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        thread(name = "ssv") {
            try {
                val connection = URL("$origin$SSV_PATH?$query").openConnection() as HttpURLConnection
                connection.connectTimeout = 4_000
                connection.readTimeout = 4_000
                Log.i("RewardedAd", "SSV callback answered ${connection.responseCode}")
                connection.disconnect()
            } catch (failure: Exception) {
                Log.w("RewardedAd", "SSV callback failed: $failure")
            }
        }
    }

    companion object {
        const val SSV_PATH = "/pagos/api/admob/ssv"

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            onMainThread { callback.onAdLoaded(RewardedAd(adUnitId)) }
    }
}
