/*
 * Lists the stages a run can be in, including won and lost.
 */
package com.caldelia.englishopenjob.domain.game

enum class GameStage { TRAVEL, QUESTION, FEEDBACK, WON, LOST }
