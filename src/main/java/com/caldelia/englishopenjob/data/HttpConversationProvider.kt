/*
 * Runs the interview coaching exchange against the backend and turns its answers into conversation
 * replies. The availability check and the coach call both go through the account repository. A
 * signed-in owner posts directly, and otherwise a registered guest token is used, with one renewal
 * and retry. The JSON result is checked for completeness and mixed with a locally computed guided
 * evaluation. Plain scripted replies go to a separate guided provider.
 */
package com.caldelia.englishopenjob.data

import com.google.gson.Gson
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.ConversationReply
import com.caldelia.englishopenjob.domain.model.Feedback
import com.caldelia.englishopenjob.domain.model.InterviewExchange
import com.caldelia.englishopenjob.domain.model.InterviewReport
import com.caldelia.englishopenjob.domain.model.Scenario
import com.caldelia.englishopenjob.domain.repository.ConversationProvider
import com.caldelia.englishopenjob.domain.usecase.InterviewEvaluation

internal class HttpConversationProvider(
    private val account: HttpAccountRepository,
    private val gson: Gson,
    private val guest: GuestRegistration
) : ConversationProvider {
    /**
     * Throws when the status body parses to null, or when coaching is available but there is no
     * account and guest use is not enabled.
     */
    override suspend fun coachAvailable(): Boolean {
        val status = gson.fromJson(account.getPublicBusiness("/coaching/interview"), CoachStatus::class.java)
            ?: throw AccountFailure("El servidor devolvió un estado de IA vacío.", "AI_INVALID_STATUS")
        if (status.available && !account.hasAccount() && status.guestAvailable != true) {
            throw AccountFailure("El backend aún no tiene habilitado el simulacro para invitados.", "AI_GUEST_UNAVAILABLE")
        }
        return status.available
    }

    override suspend fun coach(
        owner: String?,
        scenario: Scenario,
        language: String,
        level: Int,
        exchanges: List<InterviewExchange>,
        finish: Boolean
    ): ConversationReply {
        val payload = CoachPayload(scenario.title.take(120), language, level.coerceIn(0, 20), exchanges, finish)
        // The guest branch runs when owner is null, and also when the owner post returns null.
        val raw = owner?.let { account.postBusiness("/coaching/interview", payload, it) }
            ?: run {
                val path = "/coaching/interview/guest"
                val credential = guest.register()
                try {
                    account.postGuestBusiness(path, payload, credential.token)
                } catch (error: AccountFailure) {
                    // A rejected guest session is renewed once and retried, unless the user has signed in meanwhile.
                    if (error.code !in setOf("GUEST_SESSION", "RESOURCE_UNAUTHORIZED") || account.hasAccount()) throw error
                    // Renewal happens at most once: an error from the second post propagates
                    // unchanged.
                    val renewed = guest.renewRejected(credential.token)
                    if (account.hasAccount()) throw error
                    account.postGuestBusiness(path, payload, renewed.token)
                }
            }
        val result = requireNotNull(gson.fromJson(raw, CoachResult::class.java))
        // When finishing, only a report counts as complete. Otherwise a non-blank next question is
        // required.
        val complete = if (finish) result.report != null else !result.question.isNullOrBlank()
        require(complete) { "La IA no devolvió un resultado completo. Puedes reintentar." }
        // Takes the latest exchange, so an empty exchanges list throws here.
        val (step, answer) = exchanges.last()
        val content = scenario.steps.firstOrNull { it[0] == step }
        val local = InterviewEvaluation.guided(step, content?.get(1).orEmpty(), content?.get(2).orEmpty(), answer, language)
        // An out-of-range score such as 130 becomes null, which discards the remote assessment and
        // falls back to the local evaluation.
        val score = result.score?.takeIf { it in 0..100 }
        val evaluation = result.assessment?.takeIf { score != null && it.isNotBlank() }?.let {
            Feedback(answer, emptyList(), result.modelAnswer.orEmpty(), it, emptyList(), it, score!!, true)
        } ?: local
        // The question is dropped on finish, and the report is dropped otherwise.
        return ConversationReply(evaluation, if (finish) null else result.question, finish, if (finish) result.report else null)
    }

    override suspend fun reply(scenario: Scenario, turn: Int, answer: String): ConversationReply {
        return guided.reply(scenario, turn, answer)
    }

    private val guided = GuidedConversationProvider()
    /**
     * A missing guestAvailable counts as not enabled, because only true passes the check.
     */
    private data class CoachStatus(val available: Boolean, val guestAvailable: Boolean?)
    private data class CoachPayload(
        val scenario: String,
        val language: String,
        val level: Int,
        val exchanges: List<InterviewExchange>,
        val finish: Boolean
    )

    private data class CoachResult(
        val question: String?,
        val assessment: String?,
        val modelAnswer: String?,
        val report: InterviewReport?,
        val score: Int?
    )
}
