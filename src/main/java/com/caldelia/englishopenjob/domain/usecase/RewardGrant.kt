/*
 * Pairs an updated Progress with the xp and coins amounts it granted.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Progress

data class RewardGrant(val progress: Progress, val xp: Int, val coins: Int)
