/*
 * Builds a short Spanish draft answer to an interview question from the question, its optional
 * translation, the user's profile, a profession name and a resume, or returns null. Both texts are
 * normalized into one signal, and a canned response is looked up through InterviewResponses. Fixed
 * checks then run in order: the availability keywords first, then the matched ids for salary,
 * questions for the interviewer, why this company, tell me about yourself and weaknesses. Each
 * check returns a template with bracketed placeholders. Any other question gets a generic
 * experience draft, or null when nothing links it to experience.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Profile

object InterviewReplyDrafts {

    fun forQuestion(
        question: String,
        translatedQuestion: String?,
        profile: Profile?,
        professionName: String?,
        resume: InterviewResume?
    ): InterviewReplyDraft? {
        val normalizedQuestion = InterviewEvaluation.normalized(question)
        // Only the original question is checked for length, so a short question gives null even
        // when a translation exists.
        if (normalizedQuestion.length < 3) return null

        val questionSignal = normalizedQuestion + " " + InterviewEvaluation.normalized(translatedQuestion.orEmpty())
        // The original question is matched first, and the translation is tried only when that
        // match is null.
        val matchedResponse =
            InterviewResponses.matchQuestion(question, profile?.profession)
                ?: translatedQuestion?.let {
                    InterviewResponses.matchQuestion(it, profile?.profession)
                }

        // Padding both sides with spaces matches whole words only: the skill "java" matches "do
        // you use java" but not "javascript".
        val resumeSkills = resume?.skills.orEmpty().filter { skill ->
            val normalizedSkill = InterviewEvaluation.normalized(skill)
            normalizedSkill.isNotEmpty() && (" $questionSignal ").contains(" $normalizedSkill ")
        }
        // Without skills mentioned in the question, fall back to the first skills of the resume.
        val skills = resumeSkills.ifEmpty { resume?.skills.orEmpty() }.take(2).joinToString(" y ")
        // Example: with resume skills Kotlin, SQL and Git and none named in the question, the
        // fallback above gives "Kotlin y SQL".
        val profession = professionName?.takeIf { it.isNotBlank() }
        val professionLine = profession?.let { "Mi interés profesional está en $it." }
        // A null motivation gives a null line, which listOfNotNull drops later; an unlisted
        // motivation falls back to a sentence chosen by track.
        val motivationLine = profile?.motivation?.let { motivation ->
            when (motivation) {
                "Estudiar" -> "Quiero seguir aprendiendo y aplicar lo que estudio a proyectos reales."
                "Viajar" -> "Me interesa desenvolverme en entornos internacionales."
                "Mejorar mi trabajo" -> "Quiero asumir más responsabilidades y seguir desarrollándome."
                "Hablar con personas" -> "Quiero trabajar con personas y comunicarme mejor con el equipo."
                else -> when (profile.track) {
                    "work" -> "Quiero mejorar mi comunicación en el trabajo."
                    "profession" -> "Busco aplicar mis conocimientos en proyectos relacionados con mi área."
                    else -> "Busco una oportunidad donde pueda aprender y aportar al equipo."
                }
            }
        }
        val firstRole = resume?.roles?.firstOrNull()
        // The skills sentence wins, then the first resume role, then the profession line, which
        // may itself be null.
        val projectLine = when {
            skills.isNotBlank() -> "En mi CV incluyo $skills."
            firstRole != null -> "En mi CV figura el rol de $firstRole."
            else -> professionLine
        }
        // A null profile or null level does not count as a beginner; only level 0 does.
        val beginner = profile?.level == 0

        // This check runs before any matched id, so availability keywords in either language win
        // over a matched response.
        if (
            Regex(
                "\\b(when can you start|when would you be able to start|start date|availability|disponibilidad|cuando puedes empezar|cuando podrias comenzar)\\b"
            ).containsMatchIn(questionSignal)
        ) {
            return InterviewReplyDraft(
                text = "Podría empezar el [fecha]. Mi disponibilidad es [días y horario].",
                tip = "Completa tus horarios reales antes de responder."
            )
        }
        if (matchedResponse?.id == "salary-expectation") {
            return InterviewReplyDraft(
                text = "Mi expectativa es de [rango y moneda]. Me gustaría conocer las responsabilidades y el paquete de prestaciones.",
                tip = "Indica si el monto es mensual o anual."
            )
        }
        if (matchedResponse?.id == "questions-for-interviewer") {
            return InterviewReplyDraft(
                text = "¿Qué esperan que logre la persona en este puesto durante los primeros tres meses?",
                tip = "Si ya hablaron de ese tema, pregunta por el equipo o la capacitación."
            )
        }
        if (matchedResponse?.id == "why-this-company") {
            return InterviewReplyDraft(
                text = listOfNotNull(
                    motivationLine,
                    "Me interesa este puesto porque [motivo concreto de la empresa]."
                ).joinToString(" "),
                tip = "Menciona algo que realmente te interese del puesto."
            )
        }
        if (matchedResponse?.id == "tell-me-about-yourself") {
            // Beginners get no motivation sentence here, only the resume line and an example
            // placeholder.
            return InterviewReplyDraft(
                text = listOfNotNull(
                    projectLine,
                    motivationLine?.takeUnless { beginner },
                    "Un ejemplo de mi trabajo es [ejemplo real]."
                ).joinToString(" "),
                tip = "Preséntate en dos frases y elige un solo ejemplo."
            )
        }
        if (matchedResponse?.id == "weaknesses") {
            return InterviewReplyDraft(
                text = "Estoy mejorando en [habilidad]. Para avanzar, ahora [acción concreta].",
                tip = "Escoge una dificultad real y explica qué estás haciendo para mejorar."
            )
        }
        // These keywords, in English or Spanish, mark the question as asking about experience.
        val referenceToExperience = Regex(
            "\\b(project|proyecto|team|equipo|challenge|reto|experience|experiencia|achievement|logro)\\b"
        ).containsMatchIn(questionSignal)
        // The draft is dropped unless there are experience keywords, a resume skill named in the
        // question, a profession-specific match, or a strengths or handle-stress match.
        if (!referenceToExperience && resumeSkills.isEmpty() && matchedResponse?.profession == null &&
            matchedResponse?.id != "strengths" && matchedResponse?.id != "handle-stress"
        ) {
            return null
        }

        // Beginners get a one-sentence placeholder, and others get separate placeholders for the
        // action and the result; a null projectLine is left out.
        return InterviewReplyDraft(
            text = listOfNotNull(
                projectLine,
                if (beginner) "Lo apliqué en [situación real] y logré [resultado]."
                else "En [situación real], me encargué de [acción propia]. El resultado fue [resultado comprobable]."
            ).joinToString(" "),
            tip = "Usa un caso relacionado con la pregunta y explica tu aportación."
        )
    }
}
