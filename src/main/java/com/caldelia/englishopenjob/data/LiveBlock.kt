package com.caldelia.englishopenjob.data

import android.graphics.Rect

/** Un bloque de texto detectado, con su traducción y su caja. */
data class LiveBlock(
    val original: String,
    val translated: String,
    val box: Rect,
)
