/*
 * Translates interview phrases between English and Spanish offline by exact lookup in two
 * in-memory maps, and passes question-to-answer matching to InterviewResponses. The
 * English-to-Spanish table is the source. The Spanish-to-English table is built from it when the
 * object initializes: each Spanish value is normalized into a key and its English phrase is
 * title-cased, then extra Spanish phrasings are added on top. Lookups normalize the caller's text
 * the same way, so accents, case, outer spaces and the listed punctuation marks do not affect
 * matching. Translation has no partial matching: the whole phrase matches a key or the result is
 * null.
 */
package com.caldelia.englishopenjob.domain.usecase

import java.text.Normalizer

/**
 * Offline bilingual phrase bank. English answers are ready to say in the interview;
 * Spanish is their natural translation. Covers common interview phrases and vocabulary.
 */
object InterviewTranslator {

    /**
     * Keys are lowercase, unaccented and free of the punctuation that normalize strips, so they
     * equal normalize(text).lowercase() of typed input; values keep accents and punctuation for
     * display. This must stay above esEn because object properties initialize top to bottom and
     * esEn reads it. Iteration follows declaration order, which decides collisions in esEn: "thank
     * you" and "thanks" both give "gracias", so the later "Thanks" wins, as do "Hi" over "Hello"
     * and "Accomplishment" over "Achievement".
     */
    private val enEs = linkedMapOf(
        // Greetings & small talk
        "good morning" to "Buenos días",
        "good afternoon" to "Buenas tardes",
        "good evening" to "Buenas noches",
        "nice to meet you" to "Encantado de conocerte",
        "pleased to meet you" to "Mucho gusto en conocerte",
        "thank you for your time" to "Gracias por tu tiempo",
        "thank you for the opportunity" to "Gracias por la oportunidad",
        "thank you for inviting me" to "Gracias por invitarme a esta entrevista",
        "it is a pleasure to be here" to "Es un placer estar aquí",
        "how are you today" to "¿Cómo estás hoy?",
        "i am doing well thank you" to "Estoy muy bien, gracias",
        "have a great day" to "Que tengas un excelente día",

        // Classic interview questions
        "tell me about yourself" to "Cuéntame sobre ti",
        "walk me through your resume" to "Recorre conmigo tu currículum",
        "what are your strengths" to "¿Cuáles son tus fortalezas?",
        "what are your weaknesses" to "¿Cuáles son tus debilidades?",
        "what is your greatest strength" to "¿Cuál es tu mayor fortaleza?",
        "what is your greatest weakness" to "¿Cuál es tu mayor debilidad?",
        "why should we hire you" to "¿Por qué deberíamos contratarte?",
        "why do you want this job" to "¿Por qué quieres este trabajo?",
        "why do you want to work here" to "¿Por qué quieres trabajar aquí?",
        "why do you want to work with us" to "¿Por qué quieres trabajar con nosotros?",
        "what do you know about our company" to "¿Qué sabes sobre nuestra empresa?",
        "where do you see yourself in five years" to "¿Dónde te ves en cinco años?",
        "do you have any questions for us" to "¿Tienes alguna pregunta para nosotros?",
        "do you have any questions" to "¿Tienes alguna pregunta?",
        "what is your expected salary" to "¿Cuál es tu expectativa salarial?",
        "what are your salary expectations" to "¿Cuáles son tus expectativas salariales?",
        "when can you start" to "¿Cuándo puedes empezar?",
        "are you available for overtime" to "¿Estás disponible para horas extra?",
        "are you willing to relocate" to "¿Estarías dispuesto a mudarte?",
        "are you willing to travel" to "¿Estarías dispuesto a viajar?",
        "describe a challenge you faced" to "Describe un reto que enfrentaste",
        "tell me about a time you failed" to "Cuéntame de una vez que fallaste",
        "tell me about a conflict at work" to "Cuéntame de un conflicto en el trabajo",
        "how do you handle stress" to "¿Cómo manejas el estrés?",
        "how do you handle pressure" to "¿Cómo manejas la presión?",
        "how do you work in a team" to "¿Cómo trabajas en equipo?",
        "what are you looking for" to "¿Qué estás buscando?",
        "what motivates you" to "¿Qué te motiva?",
        "how do you prioritize your work" to "¿Cómo priorizas tu trabajo?",

        // Follow-ups & conversation glue
        "can you tell me more" to "¿Puedes contarme más?",
        "could you explain that" to "¿Podrías explicar eso?",
        "what was your role" to "¿Cuál fue tu rol?",
        "what did you achieve" to "¿Qué lograste?",
        "why are you leaving your current job" to "¿Por qué estás dejando tu trabajo actual?",
        "could you repeat that please" to "¿Podrías repetir eso, por favor?",
        "could you repeat that" to "¿Podrías repetirlo?",
        "can you speak a bit slower" to "¿Podrías hablar un poco más despacio?",
        "i don't understand" to "No entiendo",
        "i did not catch that" to "No alcancé a escuchar eso",
        "i am a bit nervous" to "Estoy un poco nervioso",
        "let me rephrase that" to "Permíteme reformular eso",
        "excuse me" to "Disculpa",
        "let me think for a second" to "Déjame pensar por un segundo",
        "let me think" to "Déjame pensar",
        "that is a good question" to "Esa es una buena pregunta",
        "that is an interesting question" to "Esa es una pregunta interesante",
        "i am excited about this role" to "Me entusiasma este puesto",

        // My answer building blocks
        "i have experience in" to "Tengo experiencia en",
        "in my last role" to "En mi último puesto",
        "in my previous job" to "En mi trabajo anterior",
        "i am available immediately" to "Estoy disponible de inmediato",
        "i am available next week" to "Estoy disponible la próxima semana",
        "i am available" to "Estoy disponible",
        "i can start immediately" to "Puedo empezar de inmediato",
        "i can start" to "Puedo empezar",
        "i would like to" to "Me gustaría",
        "i am looking for" to "Estoy buscando",
        "my name is" to "Me llamo",
        "i work as" to "Trabajo como",
        "i work in" to "Trabajo en",
        "i am responsible for" to "Soy responsable de",
        "i led a project" to "Lideré un proyecto",
        "i worked with a team of" to "Trabajé con un equipo de",
        "we improved" to "Mejoramos",
        "we increased efficiency" to "Incrementamos la eficiencia",
        "we solved the problem" to "Resolvimos el problema",

        // Strengths & qualities
        "i am a fast learner" to "Aprendo con rapidez",
        "i am detail oriented" to "Soy detallista",
        "i adapt quickly" to "Me adapto rápidamente",
        "i am confident in my skills" to "Confío en mis habilidades",
        "i am ready for new challenges" to "Estoy listo para nuevos retos",
        "i enjoy working with people" to "Disfruto trabajar con personas",

        // Closing
        "what is the next step" to "¿Cuál es el siguiente paso?",
        "i look forward to hearing from you" to "Espero tener noticias suyas pronto",

        // Job search vocabulary
        "full time" to "tiempo completo",
        "part time" to "medio tiempo",
        "remote" to "remoto",
        "work from home" to "trabajo desde casa",
        "hybrid" to "híbrido",
        "on site" to "presencial",
        "interview" to "entrevista",
        "interviewer" to "entrevistador",
        "recruiter" to "reclutador",
        "hiring manager" to "gerente de contratación",
        "candidate" to "candidato",
        "job offer" to "oferta de trabajo",
        "job description" to "descripción del puesto",
        "resume" to "currículum",
        "curriculum" to "currículum",
        "cover letter" to "carta de presentación",
        "salary" to "salario",
        "benefits" to "prestaciones",
        "health insurance" to "seguro médico",
        "paid time off" to "días libres con goce de sueldo",
        "vacation days" to "días de vacaciones",
        "performance bonus" to "bono por desempeño",
        "contract" to "contrato",
        "permanent position" to "puesto permanente",
        "probation period" to "periodo de prueba",
        "training" to "capacitación",
        "experience" to "experiencia",
        "skills" to "habilidades",
        "strengths" to "fortalezas",
        "weaknesses" to "debilidades",
        "available" to "disponible",
        "availability" to "disponibilidad",
        "deadline" to "fecha límite",
        "feedback" to "retroalimentación",
        "teamwork" to "trabajo en equipo",
        "the team" to "el equipo",
        "coworkers" to "compañeros de trabajo",
        "communication" to "comunicación",
        "leadership" to "liderazgo",
        "problem solving" to "resolución de problemas",
        "customer service" to "servicio al cliente",
        "achievement" to "logro",
        "accomplishment" to "logro",
        "qualification" to "cualificación",
        "requirements" to "requisitos",
        "schedule" to "horario",
        "shift" to "turno",
        "night shift" to "turno nocturno",

        // Useful short words
        "please" to "por favor",
        "thank you" to "gracias",
        "thanks" to "gracias",
        "hello" to "hola",
        "hi" to "hola",
        "yes" to "sí",
        "no" to "no",
        "sure" to "seguro",
        "of course" to "por supuesto",
        "welcome" to "bienvenido"
    )

    /** Reverse index built from [enEs], keyed by normalized Spanish, plus extra Spanish phrases. */
    private val esEn: Map<String, String> =
        enEs.entries
            .associate { (en, es) -> normalize(es).lowercase() to titleCaseEnglish(en) }
            .plus(
                mapOf(
                    "cuentame de ti" to "Tell me about yourself",
                    "cuentame sobre ti" to "Tell me about yourself",
                    "no entendi" to "I did not understand",
                    "podria repetir" to "Could you repeat that",
                    "podrias repetir" to "Could you repeat that",
                    "estoy nervioso" to "I am nervous",
                    "busco empleo" to "I am looking for a job",
                    "busco trabajo" to "I am looking for a job",
                    "cuando puedo empezar" to "When can I start",
                    "tengo experiencia" to "I have experience",
                    "mucho gusto" to "Nice to meet you",
                    "gracias por la oportunidad" to "Thank you for the opportunity",
                    "estoy listo" to "I am ready",
                    "cuales son mis funciones" to "What are my duties"
                )
            )

    /** Exact-match lookup. Returns null when no entry matches. */
    fun exactTranslation(text: String, englishToSpanish: Boolean): String? {
        // True looks up English keys and returns accented Spanish; false looks up normalized
        // Spanish keys and returns English, either title-cased from enEs or sentence-cased from
        // the extra phrases.
        val map = if (englishToSpanish) enEs else esEn
        // Normalizing before lowercasing strips marks and punctuation first. For example, "¿Cuáles
        // son tus fortalezas?" and "cuales son tus fortalezas" both become "cuales son tus
        // fortalezas", which maps to "What Are Your Strengths".
        val key = normalize(text).lowercase()
        // The second lookup uses the raw text, only trimmed and lowercased, in case a key keeps
        // characters that normalize removes. Inner whitespace is never collapsed, so "tell  me
        // about yourself" with two spaces misses both lookups and returns null.
        return map[key] ?: map[text.trim().lowercase()]
    }

    /** Best canned answer for a question, optionally for a given profession. */
    fun suggestedResponse(source: String, profession: String? = null): ModelInterviewResponse? =
        InterviewResponses.matchQuestion(source, profession)

    /**
     * Shared by key building in esEn and by exactTranslation, so both sides of a lookup are
     * reduced the same way; changing it changes every derived Spanish key.
     */
    private fun normalize(value: String): String {
        // NFD splits each accented letter into its base letter plus a combining mark, and the
        // regex deletes only the marks. So "días" becomes "dias", "años" becomes "anos" and "ü"
        // becomes "u", while unaccented letters pass through unchanged.
        val stripped = Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        // Only these marks are removed, wherever they appear. Apostrophes and hyphens stay, so
        // "don't" keeps matching its key. Trimming happens after removal, so "hola ?" ends as
        // "hola". Case is left alone because callers lowercase the result.
        return stripped
            .replace(Regex("[¿?¡!.,;:]"), "")
            .trim()
    }

    /**
     * Splits on single spaces and uppercases the first character of each word, so "i don't
     * understand" becomes "I Don't Understand". Repeated spaces give empty words, which are kept
     * as they are. Only entries derived from enEs pass through here; the extra phrases keep their
     * own casing, and because plus lets those entries override, "gracias por la oportunidad"
     * yields "Thank you for the opportunity" rather than the title-cased form.
     */
    private fun titleCaseEnglish(value: String): String =
        value.split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }
}
