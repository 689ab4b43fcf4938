/*
 * Decides which levels are won, playable and current, counting a level as won whenever progress
 * holds its world:level key; null progress wins nothing.
 */
package com.caldelia.englishopenjob.domain.game

fun GameProgress?.hasWonLevel(world:String,level:Int)=this?.levels?.containsKey("${world}:${level}")==true
fun canPlayLevel(progress:GameProgress?,world:String,level:Int):Boolean{
 if(level<=0) return false
 if(progress.hasWonLevel(world,level)) return true
 return (1 until level).all{progress.hasWonLevel(world,it)}
}
/**
 * Returns the first unwon level; when all are won, or levels is 0, it returns the last level, at
 * least 1.
 */
fun GameProgress?.currentLevel(world:String,levels:Int)=(1..levels).firstOrNull{!hasWonLevel(world,it)} ?:levels.coerceAtLeast(1)
