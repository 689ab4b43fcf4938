/*
 * Exposes online as a Flow of Unit whose emissions only signal an event.
 */
package com.caldelia.englishopenjob.domain.repository

import kotlinx.coroutines.flow.Flow

interface ConnectivityObserver {
    val online: Flow<Unit>
}
