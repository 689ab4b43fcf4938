/*
 * Player progress as keyed maps that default to empty, plus optional stats; level keys take the
 * form world:level, as the lookups in GameModels expect.
 */
package com.caldelia.englishopenjob.domain.game

import com.caldelia.englishopenjob.domain.model.ReviewCard

data class GameProgress(val levels:Map<String,GameLevelRecord> = emptyMap(), val cards:Map<String,ReviewCard> = emptyMap(), val runs:Map<String,GameRunRecord> = emptyMap(), val daily:Map<String,GameDailyRecord> = emptyMap(),val stats:GameStats?=null)
