/*
 * Supplies the list of worlds and loads one level by world and number.
 */
package com.caldelia.englishopenjob.domain.game

interface GameRepository{suspend fun worlds():List<GameWorld>;suspend fun level(world:String,number:Int):GameLevel}
