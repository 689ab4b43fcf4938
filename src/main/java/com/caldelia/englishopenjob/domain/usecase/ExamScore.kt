/*
 * Tallies exam answers; the percentage exists only once every question is answered.
 */
package com.caldelia.englishopenjob.domain.usecase

import kotlin.math.roundToInt

data class ExamScore(val correct:Int,val answered:Int,val total:Int){
    val complete:Boolean get() = total>0&&answered==total
    /**
     * 7 correct of 9 gives 77.8, rounded to 78.
     */
    val percentage:Int? get() = if(complete)(correct*100.0/total).roundToInt()else null
}
