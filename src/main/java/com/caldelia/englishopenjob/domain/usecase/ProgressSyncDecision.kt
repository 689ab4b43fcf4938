/*
 * Result of ProgressSyncRules.decide: the chosen action plus the resolved revision, dirty and
 * acknowledged values.
 */
package com.caldelia.englishopenjob.domain.usecase

data class ProgressSyncDecision(
    val action: ProgressSyncAction,
    val revision: Long?,
    val dirty: Boolean,
    val acknowledged: Boolean
)
