// Stand-in, not Google's User Messaging Platform (com.google.android.ump:user-messaging-platform), which no
// registry serves. There is no consent form to show here: the consent update succeeds at once, no form is
// required, and ads may be requested.
package com.google.android.ump

import android.app.Activity
import android.content.Context

fun interface OnConsentInfoUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface OnConsentInfoUpdateFailureListener {
    fun onConsentInfoUpdateFailure()
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed()
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener,
        failure: OnConsentInfoUpdateFailureListener,
    ) = success.onConsentInfoUpdateSuccess()

    fun canRequestAds() = true
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context) = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, dismissed: OnConsentFormDismissedListener) =
        dismissed.onConsentFormDismissed()

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, dismissed: OnConsentFormDismissedListener) =
        dismissed.onConsentFormDismissed()
}
