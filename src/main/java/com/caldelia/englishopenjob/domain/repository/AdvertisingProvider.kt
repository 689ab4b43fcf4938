package com.caldelia.englishopenjob.domain.repository

/**
 * Callers grant the reward only when showRewarded returns true.
 */
interface AdvertisingProvider {
    /** Muestra un anuncio recompensado y devuelve si procede conceder la recompensa. */
    suspend fun showRewarded(): Boolean
}
