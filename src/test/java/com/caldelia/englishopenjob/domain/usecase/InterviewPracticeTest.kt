/*
 * Checks the interview-practice use cases through their outputs: scoring of guided answers and the
 * report built from scored answers, parsing of plain CV text into roles, skills and practice
 * items, and job suggestions by profession. Each test feeds literal inputs and compares exact
 * strings or relative scores, so a change to the wording in the scoring or suggestion code shows
 * up here.
 */
package com.caldelia.englishopenjob.domain.usecase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InterviewPracticeTest {

    private val question = "Tell me about a time you solved a problem for a customer."
    private val sample = "I helped a customer with a billing problem and solved it the same day."

    @Test
    fun guidedInterviewScoresAnswersAndReports() {
        val good = InterviewEvaluation.guided(
            question, sample, "",
            "First I listened to the customer, then I solved the billing problem in 20 minutes because I checked every invoice.",
            "en",
        )
        // A one-word answer must score below the detailed one, which gives steps, a figure and a
        // reason, and the detailed one must reach at least 65.
        val short = InterviewEvaluation.guided(question, sample, "", "Yes", "en")
        // The wrong verb form in this answer is expected to produce exactly one correction.
        val corrected = InterviewEvaluation.guided(question, sample, "", "I am agree with the customer about the problem", "en")
        assertTrue(checkNotNull(good.score) > checkNotNull(short.score))
        assertTrue(checkNotNull(good.score) >= 65)
        assertEquals(1, corrected.corrections.size)
        // Repeating one filler word scores zero, not merely low.
        assertEquals(0, InterviewEvaluation.guided(question, sample, "", "ok ok ok", "en").score)

        // The report's result is nullable, so checkNotNull turns a missing report into a failure.
        // With these three results, the strongest assessment, the weakest assessment and the first
        // correction become the report's priorities.
        val report = checkNotNull(InterviewEvaluation.report(listOf(good, short, corrected)))
        assertEquals("Práctica guiada", report.scoringMode)
        assertEquals(good.assessment, report.strength)
        assertEquals(short.assessment, report.interviewPriority)
        assertEquals(corrected.corrections.first(), report.languagePriority)
    }

    @Test
    fun cvTextGivesRolesSkillsAchievementsAndInterview() {
        val cv = """
            Ana López
            ana@example.com
            Customer Support Specialist
            Experience
            • Reduced response time by 30% for 200 daily tickets
            - Led a team of five agents
            Skills: Excel, Customer service, SQL
            Education
            Bachelor in Business Administration
        """.trimIndent()
        val resume = CvInterview.resume("Ana López", cv)
        assertEquals(listOf("Customer Support Specialist"), resume.roles)
        assertTrue(resume.skills.containsAll(listOf("Excel", "Customer service", "SQL")))

        val items = CvInterview.itemsFromCv(cv)
        // The first item joins the first role with the first bullet, and the model sentence
        // lowercases the bullet's opening letter.
        assertEquals("Tell me about your experience as a Customer Support Specialist.", items[0].question)
        assertEquals(
            "In my role as a Customer Support Specialist, reduced response time by 30% for 200 daily tickets.",
            items[0].model,
        )
        assertTrue(items.any { it.question == "How would you use your Excel skills in this job?" })
        // Education lines become model answers as they stand.
        assertTrue(items.any { it.model == "Bachelor in Business Administration" })
    }

    @Test
    fun suggestedJobsFollowTheProfile() {
        val support = SuggestedJobs.forProfile("support", 1, "inglés")
        // With 1, the support profile gives two ids in this order, while the call with 0 and a
        // capitalised profile starts with the general id.
        assertEquals(listOf("success", "frontline"), support.map { it.id })
        assertEquals("Preguntas frecuentes de entrevista en inglés", support[0].languageNeed)
        assertEquals("Encaja con tu profesión y con el recorrido de entrevistas.", support[0].matchReason)
        assertEquals("general", SuggestedJobs.forProfile("Support", 0, "inglés").first().id)
        assertTrue(SuggestedJobs.tipsFor("support").first().contains("empatía"))
    }
}
