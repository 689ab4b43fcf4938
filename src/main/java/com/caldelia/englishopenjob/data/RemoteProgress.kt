/*
 * Carries optional progress with its revision, an empty flag and a mutation id, all with defaults.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.model.Progress

internal data class RemoteProgress(
    val progress: Progress? = null,
    val revision: Long = 0,
    val empty: Boolean = false,
    val mutationId: String? = null,
)
