/*
 * Answers one guided interview turn locally. It grades the answer against the current step with
 * InterviewEvaluation and returns the next step's question and whether the script is finished.
 */
package com.caldelia.englishopenjob.data

import com.caldelia.englishopenjob.domain.model.ConversationReply
import com.caldelia.englishopenjob.domain.model.Scenario
import com.caldelia.englishopenjob.domain.repository.ConversationProvider
import com.caldelia.englishopenjob.domain.usecase.InterviewEvaluation

internal class GuidedConversationProvider : ConversationProvider {
    override suspend fun reply(
        scenario: Scenario,
        turn: Int,
        answer: String,
    ): ConversationReply {
        // A blank answer throws IllegalArgumentException with this message.
        require(answer.isNotBlank()) { "Escribe una respuesta para continuar." }
        // Each step holds the question, sample answer and hint at indexes 0 to 2. A turn outside
        // steps throws.
        val step = scenario.steps[turn]
        val feedback = InterviewEvaluation.guided(
            question = step[0],
            sample = step[1],
            hint = step[2],
            answer = answer,
            language = scenario.language ?: "en",
        )
        // With three steps, turn 2 gives nextTurn 3, so question is null and done is true.
        val nextTurn = turn + 1
        return ConversationReply(
            feedback = feedback,
            question = scenario.steps.getOrNull(nextTurn)?.get(0),
            done = nextTurn >= scenario.steps.size,
        )
    }
}
