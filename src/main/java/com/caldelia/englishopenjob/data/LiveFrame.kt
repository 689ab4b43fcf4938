package com.caldelia.englishopenjob.data

/** One frame of recognized text. */
data class LiveFrame(
    val blocks: List<LiveBlock>,
    /** What produced this text. */
    val sourceTag: String,
    /** Source frame size. */
    val imageWidth: Int,
    val imageHeight: Int,
)
