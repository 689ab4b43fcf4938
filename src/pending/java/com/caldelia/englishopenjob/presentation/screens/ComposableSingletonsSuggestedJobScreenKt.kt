/*
 * Holds Compose content lambdas as top-level values so screens can reuse fixed Spanish titles,
 * button labels and an icon label without redefining them. Titles and the icon are plain lambdas,
 * and button labels take a RowScope receiver. Two preview lambdas render SuggestedJobContent with
 * fixed sample data.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.caldelia.englishopenjob.domain.model.Profile

val puestosTitle: @Composable () -> Unit = {
    Text("Puestos")
}

val entrevistaTitle: @Composable () -> Unit = {
    Text("Entrevista")
}

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so these labels can be
 * passed in directly; semibold weight sets the two interview actions apart.
 */
val translateInterviewButtonText: @Composable RowScope.() -> Unit = {
    Text("\ud83c\udf10 Traducir entrevista en vivo", fontWeight = FontWeight.SemiBold)
}

val rehearseInterviewButtonText: @Composable RowScope.() -> Unit = {
    Text("\ud83c\udfa4 Ensayar una entrevista", fontWeight = FontWeight.SemiBold)
}

val openInterviewPathButtonText: @Composable RowScope.() -> Unit = {
    Text("Abrir el recorrido de entrevistas")
}

val listenButtonText: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udd0a Escuchar", fontWeight = FontWeight.SemiBold)
}

val copyButtonText: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udccb Copiar")
}

val speakerIconText: @Composable () -> Unit = {
    Text("\ud83d\udd0a")
}

/**
 * Passes a fixed sample Profile (level 1, sector "tech") and two display strings; the Alt variant
 * below uses the same arguments.
 */
val suggestedJobContentPreview: @Composable () -> Unit = {
    SuggestedJobContent(
        Profile(name = "Andrea", level = 1, sector = "tech"),
        "ingl\u00e9s",
        "Tecnolog\u00eda"
    )
}

val suggestedJobContentPreviewAlt: @Composable () -> Unit = {
    SuggestedJobContent(
        Profile(name = "Andrea", level = 1, sector = "tech"),
        "ingl\u00e9s",
        "Tecnolog\u00eda"
    )
}
