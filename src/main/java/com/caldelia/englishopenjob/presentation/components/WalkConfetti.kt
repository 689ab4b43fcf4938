package com.caldelia.englishopenjob.presentation.components

import androidx.compose.ui.graphics.Color

// Partícula de confeti de la animación del recorrido
internal data class WalkConfetti(
    val x: Float,
    val speed: Float,
    val size: Float,
    val color: Color,
    val drift: Float,
    val delay: Float
)
