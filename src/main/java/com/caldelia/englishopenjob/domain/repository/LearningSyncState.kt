/*
 * The defaults describe a pending sync with the offline, conflict and local-preference flags all
 * off.
 */
package com.caldelia.englishopenjob.domain.repository

data class LearningSyncState(
    val message: String = "Sincronización pendiente",
    val offline: Boolean = false,
    val conflict: Boolean = false,
    val preferLocal: Boolean = false
)
