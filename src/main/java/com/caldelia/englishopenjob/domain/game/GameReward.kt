/*
 * Bundles updated progress with xp, coins, a correct-of-total count and a duplicate flag that
 * defaults to false.
 */
package com.caldelia.englishopenjob.domain.game

import com.caldelia.englishopenjob.domain.model.Progress

data class GameReward(val progress:Progress,val xp:Int,val coins:Int,val correct:Int,val total:Int,val duplicate:Boolean=false)
