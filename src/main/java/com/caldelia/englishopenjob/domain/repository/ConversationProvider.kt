/*
 * Contract for conversation replies to a scenario, with an optional coach path.
 */
package com.caldelia.englishopenjob.domain.repository

import com.caldelia.englishopenjob.domain.model.ConversationReply
import com.caldelia.englishopenjob.domain.model.InterviewExchange
import com.caldelia.englishopenjob.domain.model.Scenario

interface ConversationProvider {
    /**
     * Defaults to false, and coach throws IllegalStateException by default, so callers should
     * check availability before calling coach.
     */
    suspend fun coachAvailable(): Boolean = false

    suspend fun coach(
        owner: String?,
        scenario: Scenario,
        language: String,
        level: Int,
        exchanges: List<InterviewExchange>,
        finish: Boolean
    ): ConversationReply = error("El simulacro con IA no está disponible.")

    /**
     * Reply chosen from the turn number and answer; unlike coach, it has no default.
     */
    suspend fun reply(scenario: Scenario, turn: Int, answer: String): ConversationReply
}
