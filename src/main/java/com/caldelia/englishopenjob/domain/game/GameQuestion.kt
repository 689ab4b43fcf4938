/*
 * One question of a level; wordOptions and crossword are optional, and difficulty defaults to 1.
 */
package com.caldelia.englishopenjob.domain.game

data class GameQuestion(val id:String,val type:String,val prompt:String,val answer:String,val options:List<String>,val explanation:String,val audio:String,val wordOptions:List<List<String>>?=null,val difficulty:Int=1,val crossword:CrosswordPlacement?=null)
