/*
 * Holds the caldelia flag, the theme mode code and the mascot mode as Compose state, mirrored from
 * one SharedPreferences. Each setter updates state at once and then writes with apply. Between
 * start and stop, the listener copies changes to these three keys back into state, including
 * writes made through other code.
 */
package com.caldelia.englishopenjob.presentation.theme

import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AppearanceState(private val preferences: SharedPreferences) {
    var caldeLia by mutableStateOf(preferences.getBoolean("caldelia", false))
        private set
    var mode by mutableStateOf(preferences.getString("theme_mode", "system") ?: "system")
        private set
    var mascotMode by mutableStateOf(preferences.getString("mascot_mode", "classic") ?: "classic")
        private set
    /**
     * A missing or null string falls back to "system" or "classic", the same defaults used at
     * construction. Other keys are ignored.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "caldelia") caldeLia = preferences.getBoolean("caldelia", false)
        if (key == "theme_mode") mode = preferences.getString("theme_mode", "system") ?: "system"
        if (key == "mascot_mode") mascotMode = preferences.getString("mascot_mode", "classic") ?: "classic"
    }

    fun start() = preferences.registerOnSharedPreferenceChangeListener(listener)
    fun stop() = preferences.unregisterOnSharedPreferenceChangeListener(listener)
    fun select(enabled: Boolean) { caldeLia = enabled; preferences.edit().putBoolean("caldelia", enabled).apply() }
    fun selectMode(newMode: String) { mode = newMode; preferences.edit().putString("theme_mode", newMode).apply() }
    fun selectMascotMode(newMode: String) { mascotMode = newMode; preferences.edit().putString("mascot_mode", newMode).apply() }
}
