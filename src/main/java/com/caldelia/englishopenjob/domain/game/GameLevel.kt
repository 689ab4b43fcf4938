/*
 * One numbered level of a world, with its title, color and questions.
 */
package com.caldelia.englishopenjob.domain.game

data class GameLevel(val worldId:String,val number:Int,val title:String,val color:String,val questions:List<GameQuestion>)
