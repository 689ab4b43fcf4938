/*
 * One display row of a StatInfo sheet: icon, label and value text.
 */
package com.caldelia.englishopenjob.presentation.components

data class StatInfoRow(val icon: String, val label: String, val value: String)
