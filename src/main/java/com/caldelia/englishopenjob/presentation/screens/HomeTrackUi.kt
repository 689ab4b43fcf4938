/*
 * Holds the display data for one selectable track row: id, icon, name, subtitle and selection
 * flag.
 */
package com.caldelia.englishopenjob.presentation.screens

data class HomeTrackUi(
    val id: String,
    val icon: String,
    val name: String,
    val subtitle: String,
    val selected: Boolean,
)
