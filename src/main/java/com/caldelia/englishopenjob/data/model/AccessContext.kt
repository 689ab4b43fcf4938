/*
 * Collects app, device, locale, time-zone and screen details into a string map labelled as a
 * SCREEN event.
 */
package com.caldelia.englishopenjob.data.model

import android.os.Build
import java.util.Locale
import java.util.TimeZone

/**
 * Free-form values are cut with take, so a longer device model keeps only its first 80 characters.
 */
fun accessContext(screen: String): Map<String, String> = mapOf(
    "platform" to "android",
    "appVersion" to "1.0.4",
    "osVersion" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
    "deviceModel" to "${Build.MANUFACTURER} ${Build.MODEL}".take(80),
    "language" to Locale.getDefault().toLanguageTag().take(35),
    "timeZone" to TimeZone.getDefault().id.take(80),
    "screen" to screen.take(120),
    "event" to "SCREEN",
    "source" to "com.caldelia.englishopenjob"
)
