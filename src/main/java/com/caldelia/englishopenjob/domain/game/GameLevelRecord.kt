/*
 * A stored level result; merely having one in progress marks that level as won.
 */
package com.caldelia.englishopenjob.domain.game

data class GameLevelRecord(val score:Int,val at:String)
