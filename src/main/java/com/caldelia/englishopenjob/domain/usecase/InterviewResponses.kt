/*
 * Stores a fixed bilingual bank of interview questions, each with a model answer, tips and match
 * keywords, split into a general list and per-profession lists keyed by a profession string.
 * allForProfession builds the search order, with profession entries ahead of the general ones, and
 * matchQuestion walks that order to map free text typed by the user to one entry. Matching runs in
 * two stages: a direct substring test against keywords and full question texts, then a fallback
 * that scores shared words of four or more letters. Nothing here is mutated after construction, so
 * the functions can be called in any order.
 */
package com.caldelia.englishopenjob.domain.usecase

/**
 * Base de respuestas modelo para entrevistas de trabajo.
 * Incluye preguntas generales, especializadas por profesion y motor de similaridad por palabras clave.
 */
object InterviewResponses {

    /** Preguntas generales aplicables a todas las entrevistas */
    val generalResponses = listOf(
        ModelInterviewResponse(
            id = "tell-me-about-yourself",
            category = "Presentación",
            questionEn = "Tell me about yourself.",
            questionEs = "Cuéntame sobre ti.",
            responseEn = "I have spent the last few years developing my professional skills and teamwork. In my recent experience, I focused on solving problems quickly and delivering quality results. I am looking for this opportunity because I want to bring my dedication to your team.",
            responseEs = "He dedicado los últimos años a desarrollar mis habilidades profesionales y trabajo en equipo. En mi experiencia reciente, me enfoqué en resolver problemas rápido y entregar resultados con calidad. Busco esta oportunidad porque deseo aportar mi dedicación a su equipo.",
            tips = listOf(
                "Aplica la fórmula: Presente (a qué te dedicas hoy) + Pasado (logros destacados) + Futuro (por qué esta empresa).",
                "Mantén la respuesta entre 60 y 90 segundos.",
                "Evita repetir textualmente todo tu currículum."
            ),
            keywords = listOf("tell me about yourself", "cuéntame sobre ti", "presentate", "walk me through your resume", "who are you")
        ),
        ModelInterviewResponse(
            id = "strengths",
            category = "Fortalezas",
            questionEn = "What are your greatest strengths?",
            questionEs = "¿Cuáles son tus mayores fortalezas?",
            responseEn = "My biggest strength is my adaptability and commitment to continuous learning. When faced with unexpected challenges, I stay calm, collaborate closely with colleagues, and find reliable solutions.",
            responseEs = "Mi mayor fortaleza es mi adaptabilidad y el compromiso de seguir aprendiendo siempre. Ante retos imprevistos, mantengo la calma, colaboro estrechamente con mis colegas y encuentro soluciones confiables.",
            tips = listOf(
                "Menciona de 1 a 2 fortalezas con un ejemplo concreto.",
                "Conecta tu fortaleza directamente con las responsabilidades del puesto."
            ),
            keywords = listOf("strengths", "fortalezas", "greatest strength", "fuerte")
        ),
        ModelInterviewResponse(
            id = "weaknesses",
            category = "Oportunidades de mejora",
            questionEn = "What is your biggest weakness?",
            questionEs = "¿Cuál es tu mayor debilidad?",
            responseEn = "In the past, I sometimes struggled to delegate tasks because I wanted everything to be perfect. Now, I organize my priorities with time-tracking tools and trust my teammates to achieve collective goals.",
            responseEs = "En el pasado a veces me costaba delegar porque quería que todo fuera perfecto. Ahora organizo mis prioridades con herramientas de gestión y confío en mis compañeros para lograr metas en conjunto.",
            tips = listOf(
                "Elige una debilidad real pero no descalificadora para el rol.",
                "Enfócate en un 80% en las acciones que estás tomando para superarla."
            ),
            keywords = listOf("weaknesses", "debilidades", "weakness", "área de oportunidad")
        ),
        ModelInterviewResponse(
            id = "why-this-company",
            category = "Motivación",
            questionEn = "Why do you want to work with us?",
            questionEs = "¿Por qué quieres trabajar con nosotros?",
            responseEn = "I admire your company culture and the impact you have in the industry. My background matches the role expectations, and I am excited about the opportunity to grow while contributing directly to your goals.",
            responseEs = "Admiro la cultura de su empresa y el impacto que tienen en el sector. Mi perfil coincide con las expectativas del rol, y me entusiasma la oportunidad de crecer mientras contribuyo directamente a sus metas.",
            tips = listOf(
                "Investiga un proyecto o valor específico de la empresa.",
                "Demuestra entusiasmo genuino y alineación con su misión."
            ),
            keywords = listOf("why do you want this job", "why work here", "por qué quieres este trabajo", "por qué trabajar aquí", "why should we hire you")
        ),
        ModelInterviewResponse(
            id = "salary-expectation",
            category = "Compensación",
            questionEn = "What is your expected salary?",
            questionEs = "¿Cuál es tu expectativa salarial?",
            responseEn = "Based on my experience, skill set, and current market standards for this position, I am targeting a range of competitive compensation. However, I am open to discussing the full benefits package.",
            responseEs = "Con base en mi experiencia, competencias y los estándares de mercado para este puesto, busco un rango de compensación competitivo. Sin embargo, estoy abierto a revisar el paquete integral de prestaciones.",
            tips = listOf(
                "Investiga el rango de mercado antes de la entrevista.",
                "Menciona que valoras el paquete completo (bonos, horario, capacitación)."
            ),
            keywords = listOf("salary", "salario", "sueldo", "expected salary", "cuánto quieres ganar")
        ),
        ModelInterviewResponse(
            id = "handle-stress",
            category = "Situacional",
            questionEn = "How do you handle stress or tight deadlines?",
            questionEs = "¿Cómo manejas el estrés o los plazos ajustados?",
            responseEn = "I handle pressure by breaking large projects into structured milestones and communicating openly with stakeholders. Prioritizing critical tasks helps me stay focused and deliver on time.",
            responseEs = "Manejo la presión dividiendo proyectos grandes en metas estructuradas y manteniendo comunicación abierta. Priorizar tareas críticas me ayuda a enfocarme y cumplir a tiempo.",
            tips = listOf(
                "Muestra madurez emocional y metodología de trabajo.",
                "Destaca la comunicación temprana si hay riesgos de retraso."
            ),
            keywords = listOf("stress", "estrés", "deadlines", "plazos", "presión", "pressure")
        ),
        ModelInterviewResponse(
            id = "questions-for-interviewer",
            category = "Preguntas para ellos",
            questionEn = "Do you have any questions for us?",
            questionEs = "¿Tienes alguna pregunta para nosotros?",
            responseEn = "Yes, thank you! What does success look like in this role during the first ninety days? And what do you enjoy most about working here?",
            responseEs = "¡Sí, gracias! ¿Cómo definirían el éxito en este puesto durante los primeros noventa días? ¿Y qué es lo que más disfruta de trabajar aquí?",
            tips = listOf(
                "¡Nunca digas que no tienes preguntas! Demuestra tu interés.",
                "Pregunta por los retos del equipo o el plan de capacitación."
            ),
            keywords = listOf("do you have any questions", "tienes preguntas", "alguna duda")
        )
    )

    /** Preguntas especializadas por profesion */
    val professionResponses = mapOf(
        "programming" to listOf(
            ModelInterviewResponse(
                id = "prog-tech-stack",
                category = "Técnica",
                questionEn = "Can you describe a project you built and the technologies you used?",
                questionEs = "¿Puedes describir un proyecto que construiste y las tecnologías que utilizaste?",
                responseEn = "In my last project, I built a mobile application using Kotlin and Jetpack Compose. I implemented clean architecture, managed local data persistence, and consumed REST APIs to ensure high performance and smooth UX.",
                responseEs = "En mi último proyecto, construí una aplicación móvil usando Kotlin y Jetpack Compose. Implementé arquitectura limpia, persistencia local y consumo de APIs REST para asegurar alto rendimiento y una interfaz fluida.",
                tips = listOf(
                    "Usa el método STAR: Situación, Tarea, Acción y Resultado.",
                    "Menciona cómo resolviste un bug o reto técnico."
                ),
                keywords = listOf("kotlin", "compose", "programming", "project", "code", "tecnología", "arquitectura"),
                profession = "programming"
            )
        ),
        "sales" to listOf(
            ModelInterviewResponse(
                id = "sales-deal",
                category = "Ventas",
                questionEn = "How do you handle a customer objection or rejection?",
                questionEs = "¿Cómo manejas una objeción o rechazo de un cliente?",
                responseEn = "I listen actively without interrupting to understand the real root cause of their hesitation. Then, I validate their concern and explain the specific value proposition that addresses their primary pain point.",
                responseEs = "Escucho activamente sin interrumpir para comprender la causa de su duda. Luego valido su preocupación y explico la propuesta de valor específica que resuelve su necesidad principal.",
                tips = listOf(
                    "Demuestra empatía y resiliencia.",
                    "Da un ejemplo donde convertiste una objeción en una venta."
                ),
                keywords = listOf("sales", "objection", "ventas", "cliente", "rechazo", "negociación"),
                profession = "sales"
            )
        ),
        "support" to listOf(
            ModelInterviewResponse(
                id = "support-angry-user",
                category = "Servicio",
                questionEn = "How do you deal with an upset or frustrated customer?",
                questionEs = "¿Cómo atiendes a un cliente molesto o frustrado?",
                responseEn = "First, I acknowledge their frustration with genuine empathy: 'I understand why this is inconvenient, and I am here to help you solve it.' Then I focus on clear, actionable steps until the issue is completely resolved.",
                responseEs = "Primero reconozco su molestia con empatía: 'Entiendo lo inconveniente de la situación y estoy aquí para resolverlo'. Luego me enfoco en pasos claros hasta que el inconveniente queda solucionado.",
                tips = listOf(
                    "Mantén la calma y tono profesional.",
                    "Nunca tomes la queja como algo personal."
                ),
                keywords = listOf("support", "customer", "upset", "soporte", "atención", "reclamo"),
                profession = "support"
            )
        )
    )


    /** Retorna las respuestas específicas de la profesión seguidas de las generales */
    fun allForProfession(profession: String?): List<ModelInterviewResponse> {
        // A new list is built on each call, so callers can change the result without touching the
        // shared lists.
        val list = mutableListOf<ModelInterviewResponse>()
        // A null profession, or one that is not among the keys, finds nothing here, so the result
        // is just the general questions; profession entries go first because matchQuestion returns
        // the first hit in this order.
        professionResponses[profession]?.let { list.addAll(it) }
        // General entries are appended in every case, so the result is never empty.
        list.addAll(generalResponses)
        return list
    }

    /** Motor de similaridad por palabras clave para enviar el consejo coincidente */
    fun matchQuestion(input: String, profession: String? = null): ModelInterviewResponse? {
        // Lowercasing the input is what lets the lowercase keywords match; the keywords themselves
        // are not lowercased, so a keyword containing an uppercase letter could never hit.
        val cleanInput = input.trim().lowercase()
        // Inputs shorter than three characters after trimming, such as "hi" or an empty string,
        // are rejected before any search.
        if (cleanInput.length < 3) return null

        // Order decides ties between stages: with profession "programming", "tell me about
        // yourself and your code" returns the programming entry, since its keyword "code" is
        // checked before the general "tell me about yourself".
        val searchList = allForProfession(profession)

        // 1. Coincidencia exacta o por inclusión de palabra clave
        for (response in searchList) {
            // Keywords are matched as plain substrings, not whole words, so "fuerte" also matches
            // inside "fuertemente".
            for (keyword in response.keywords) {
                // The first entry with any matching keyword wins; later entries are never
                // considered even if they would match more keywords.
                if (cleanInput.contains(keyword)) return response
            }
            // This runs only after the same entry's keywords and is also a substring test, so it
            // fires only when the input contains a whole question text, including its punctuation
            // such as "?" or "¿".
            if (cleanInput.contains(response.questionEn.lowercase()) || cleanInput.contains(response.questionEs.lowercase())) {
                return response
            }
        }

        // 2. Coincidencia aproximada por palabras individuales (intersección de palabras de 4+ letras)
        val inputWords = cleanInput.split(Regex("[^a-záéíóúñ]+")).filter { it.length > 3 }.toSet()
        // This happens when every token has three letters or fewer, e.g. "why?" after failing
        // stage one; digits and letters outside a–z plus á, é, í, ó, ú, ñ act as separators.
        if (inputWords.isEmpty()) return null

        var bestMatch: ModelInterviewResponse? = null
        // Starting at zero means an entry with no shared words is never picked.
        var maxOverlap = 0

        // This is a second pass over the same order, scoring every entry instead of stopping at
        // the first.
        for (response in searchList) {
            // Keywords are joined into the candidate text, so single words from multi-word
            // keywords can score here even though the whole phrase did not match in stage one.
            val candidateText = "${response.questionEn} ${response.questionEs} ${response.keywords.joinToString(" ")}".lowercase()
            // The candidate text is tokenized exactly like the input so the two sets are
            // comparable; it is recomputed on every call.
            val candidateWords = candidateText.split(Regex("[^a-záéíóúñ]+")).filter { it.length > 3 }.toSet()
            // Both sides are sets, so this counts distinct shared words and repeated words in the
            // input add nothing.
            val overlap = inputWords.intersect(candidateWords).size
            // The comparison is strictly greater, so on a tie the earlier entry in search order
            // stays. Example with no profession: "describe your biggest challenge" first keeps the
            // tell-me entry at one shared word ("your", from a keyword), then the weaknesses entry
            // takes over with two ("your", "biggest"), and no later general entry beats it.
            if (overlap > maxOverlap) {
                maxOverlap = overlap
                bestMatch = response
            }
        }

        // Solo se acepta si comparte al menos una palabra con el texto de la pregunta
        if (bestMatch != null) {
            // The question texts alone are split without the length filter; since inputWords only
            // holds words of four or more letters, only such words can count in this check.
            val bestQuestionWords = "${bestMatch.questionEn} ${bestMatch.questionEs}".lowercase()
                .split(Regex("[^a-záéíóúñ]+")).toSet()
            // This rejects wins based only on keywords: with no profession, "my resume" scores one
            // on the tell-me entry via the keyword "walk me through your resume", but "resume" is
            // not in its question texts, so the result is null.
            if (inputWords.intersect(bestQuestionWords).isNotEmpty()) {
                return bestMatch
            }
        }

        // Reached when stage two finds no overlap at all or the best entry fails the question-word
        // check.
        return null
    }
}
