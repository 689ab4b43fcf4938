/*
 * Lists the concrete appearance modes, each with its stored code and display label.
 */
package com.caldelia.englishopenjob.presentation.theme

enum class AppearanceMode(val code: String, val label: String) {
    LIGHT("light", "Modo claro"),
    DARK("dark", "Modo oscuro"),
    CUSTOM_DARK("custom_dark", "Modo oscuro personalizado")
}
