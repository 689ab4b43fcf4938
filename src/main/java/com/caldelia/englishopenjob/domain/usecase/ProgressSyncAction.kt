/*
 * The three outcomes that ProgressSyncRules.decide can choose for a sync.
 */
package com.caldelia.englishopenjob.domain.usecase

enum class ProgressSyncAction { PULL, PUSH, CONFLICT }
