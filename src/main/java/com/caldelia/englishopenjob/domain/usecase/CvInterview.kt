/*
 * Extracts roles, skills, education lines and achievement bullets from pasted CV text using
 * keyword lists and section-header heuristics, then turns them into interview practice triples or
 * a short resume. Both entry points first normalize the text with usableLines, then run
 * independent detect passes over that same line list. The only shared state is the constant
 * keyword sets. itemsFromCv builds role, skill and education items in that order and passes them
 * to InterviewQuestions.complete with the language code. Hints stay in Spanish; only questions and
 * models change with the language.
 */
package com.caldelia.englishopenjob.domain.usecase

/**
 * Turns pasted CV text into interview practice items using local heuristics:
 * role and skill keyword hits, comma lists after skill headers, education
 * lines and achievement-shaped bullets.
 */
object CvInterview {

    /**
     * One practice entry. For non-English languages the model answer holds bracketed placeholders
     * for the learner to fill in.
     */
    data class Item(
        val question: String,
        val model: String,
        val hint: String,
    )

    /** [languageName] names the answer language in the hints; [language] is a
     *  language code that selects the localized question and model text. */
    fun itemsFromCv(
        text: String,
        languageName: String = "inglés",
        language: String = "",
    ): List<Item> {
        /**
         * Normalized lines are reused by every detector, so all of them see the same filtering.
         */
        val lines = usableLines(text)

        val roles = detectRoles(lines)
        val skills = detectSkills(lines)
        val education = detectEducation(lines)
        val achievements = detectAchievements(lines)

        val items = mutableListOf<Item>()
        /**
         * Roles take achievements by position and fall back to the first one. With three roles and
         * one achievement, all three reuse it; with none, bullet is null.
         */
        roles.take(3).forEachIndexed { index, role ->
            val bullet = achievements.getOrNull(index) ?: achievements.firstOrNull()
            // Any code other than de, fr, it or pt falls to the English text.
            val question = when (language) {
                "de" -> "Welche Erfahrung haben Sie in der Position $role?"
                "fr" -> "Parlez-moi de votre expérience dans le rôle de $role."
                "it" -> "Mi racconti della sua esperienza nel ruolo di $role."
                "pt" -> "Conte sobre sua experiência no cargo de $role."
                else -> "Tell me about your experience as a $role."
            }
            val model = when (language) {
                "de" -> "In der Position $role war ich für [Aufgabe] zuständig und erreichte [Ergebnis]."
                "fr" -> "Dans le rôle de $role, j’étais responsable de [tâche] et j’ai obtenu [résultat]."
                "it" -> "Nel ruolo di $role mi sono occupato di [compito] e ho ottenuto [risultato]."
                "pt" -> "No cargo de $role, fui responsável por [tarefa] e alcancei [resultado]."
                else -> buildString {
                    append("In my role as a $role")
                    if (bullet != null) {
                        append(", ")
                        append(bullet.replaceFirstChar { it.lowercase() })
                        append('.')
                    } else append(", I delivered quality work and collaborated with my team.")
                }
            }
            items += Item(
                question,
                model,
                "Menciona tu rol como $role, una habilidad clave y un logro concreto. Responde en $languageName.",
            )
        }

        /**
         * Skills arrive in detection order, so comma items from a skills header come before inline
         * keyword mentions found on later lines.
         */
        skills.take(3).forEach { skill ->
            val question = when (language) {
                "de" -> "Wie würden Sie Ihre Kenntnisse in $skill bei dieser Stelle einsetzen?"
                "fr" -> "Comment utiliseriez-vous vos compétences en $skill dans ce poste ?"
                "it" -> "Come userebbe le sue competenze in $skill in questo lavoro?"
                "pt" -> "Como você usaria seus conhecimentos de $skill nesta vaga?"
                else -> "How would you use your $skill skills in this job?"
            }
            val model = when (language) {
                "de" -> "Ich würde $skill für [Aufgabe] einsetzen, um [Ergebnis] zu erreichen."
                "fr" -> "J’utiliserais $skill pour [tâche] afin d’obtenir [résultat]."
                "it" -> "Userei $skill per [compito] e per ottenere [risultato]."
                "pt" -> "Eu usaria $skill para [tarefa] e para alcançar [resultado]."
                else -> "My experience with $skill helps me deliver reliable results and work effectively with the team."
            }
            items += Item(question, model, "Conecta tu habilidad con $skill y el puesto. Responde en $languageName.")
        }

        /**
         * Only the first education line becomes an item, and the English model repeats that line
         * unchanged.
         */
        education.firstOrNull()?.let { degree ->
            val question = when (language) {
                "de" -> "Erzählen Sie mir von Ihrer Ausbildung."
                "fr" -> "Parlez-moi de vos études et de votre formation."
                "it" -> "Mi parli dei suoi studi e della sua formazione."
                "pt" -> "Conte sobre seus estudos e sua formação."
                else -> "Tell me about your education and training."
            }
            val model = when (language) {
                "de" -> "Meine Ausbildung in [Fachgebiet] hat mir geholfen, [Fähigkeit] zu entwickeln."
                "fr" -> "J’ai suivi une formation en [domaine], qui m’a appris à [compétence]."
                "it" -> "Ho studiato [materia], dove ho sviluppato [competenza]."
                "pt" -> "Estudei [área] e desenvolvi [habilidade] durante a formação."
                else -> degree
            }
            items += Item(question, model, "Resume tus estudios o formación y cómo te preparan para el puesto. Responde en $languageName.")
        }

        /**
         * Items travel as three-string lists and come back by indexes 0 to 2, so each returned
         * list needs at least three entries.
         */
        return InterviewQuestions.complete(items.map { listOf(it.question, it.model, it.hint) }, language)
            .map { Item(it[0], it[1], it[2]) }
    }

    /**
     * Builds a short resume from the CV text: the name (at most 100 chars), up
     * to three roles and up to eight skills, ignoring lines that contain '@'.
     */
    internal fun resume(name: String, text: String): InterviewResume {
        // Lines with '@' are dropped before detection so contact lines never yield roles or
        // skills.
        val lines = usableLines(text).filterNot { it.contains('@') }
        val displayName = name.take(100)
        val roles = detectRoles(lines).take(3)
        // Skills that equal a section header word, such as a collected "Languages", are removed
        // before the cap of eight.
        val skills = detectSkills(lines)
            .filterNot { it.lowercase() in sectionHeaders }
            .take(8)
        return InterviewResume(displayName, roles, skills)
    }

    /**
     * Whitespace runs collapse to one space and only lines of 3 to 219 characters survive, so
     * every later line.first() has a character to read.
     */
    private fun usableLines(text: String): List<String> =
        text.lines().map { it.trim().replace(Regex("\\s+"), " ") }.filter { it.length in 3..219 }

    private fun detectRoles(lines: List<String>): List<String> {
        val roles = linkedSetOf<String>()
        for (line in lines) {
            val lower = line.lowercase()
            // Long lines, bullets and lines starting with a digit, such as date ranges, are not
            // treated as job titles.
            if (line.length > 70 || line.startsWith("•") || line.startsWith("-") || line.first().isDigit()) continue
            // Header lines are skipped only until the first role is found; after that, a header
            // that contains a role keyword can count.
            if (sectionHeaders.any { lower.contains(it) } && roles.isEmpty()) continue
            // The first keyword in list order wins, which decides the fallback label for a line.
            val keyword = roleKeywords.firstOrNull { lower.contains(it) } ?: continue
            // Prefer the original (capitalized) line; keep it readable.
            roles += if (line.length <= 50 && !line.contains('@') && !line.contains('.')) {
                // Short lines without '@' or '.' are kept whole. "Senior developer at Acme Inc."
                // contains '.', so "Developer" is stored instead.
                line.replaceFirstChar { it.uppercase() }
            } else keyword.replaceFirstChar { it.uppercase() }
            // The linked set drops duplicates and keeps first-seen order. The search stops at four
            // roles.
            if (roles.size >= 4) break
        }
        return roles.toList()
    }

    private fun detectSkills(lines: List<String>): List<String> {
        val skills = linkedSetOf<String>()
        var collecting = false
        for (line in lines) {
            val lower = line.lowercase()
            // Any line containing one of these stems opens a skills list, including "Technical
            // skills: Java, SQL".
            if (lower.contains(Regex("skill|habilidad|competencia|technical|técnica"))) {
                collecting = true
                // Accept first-line comma items: "Skills: Java, SQL, Excel".
                line.split(',').forEach { part ->
                    var item = part.trim()
                    // Longer prefixes come first so "technical skills" is removed whole. "Skills:
                    // Java, SQL" splits into "Java" and "SQL", and both are kept.
                    val prefix = listOf("technical skills", "habilidades", "competencias", "skills", "skill", "técnicas")
                        .firstOrNull { item.lowercase().startsWith(it) }
                    if (prefix != null) item = item.substring(prefix.length).trimStart(':', ' ')
                    if (item.length in 3..30 && item.first().isLetter()) skills += item.replaceFirstChar { it.uppercase() }
                }
                // Header lines skip the inline keyword scan, so their skills count only through
                // the comma split.
                continue
            }
            if (collecting) {
                // An exact section header such as "education" ends list collection.
                if (lower in sectionHeaders || (line.first().isUpperCase() && line.length < 40 && Regex("").containsMatchIn(lower) && sectionHeaders.any { lower.contains(it) })) {
                    collecting = false
                } else line.split(',').forEach { part ->
                    val item = part.trim().trimEnd('.')
                    if (item.length in 3..30 && item.first().isLetter()) skills += item.replaceFirstChar { it.uppercase() }
                }
            }
            // Inline mentions of known skills elsewhere in the CV.
            for (keyword in skillKeywords) {
                // Spaces in a keyword become \s+ and the match is case-insensitive on word
                // boundaries, so "java" does not match inside "JavaScript".
                if (Regex("\\b" + keyword.trim().replace(" ", "\\s+") + "\\b", RegexOption.IGNORE_CASE).containsMatchIn(line))
                    skills += keyword.replaceFirstChar { it.uppercase() }
            }
            // The cap is checked once per line, so one line can push the count past twelve.
            if (skills.size >= 12) break
        }
        return skills.toList()
    }

    private fun detectEducation(lines: List<String>): List<String> {
        val found = mutableListOf<String>()
        var inEducation = false
        for (line in lines) {
            val lower = line.lowercase()
            // Stems also cover "educación", "formación" and "certificaciones". The length limit
            // keeps prose mentioning studies from opening the section.
            if (lower.contains(Regex("educaci|education|estudios|formaci|certific")) && line.length < 60) {
                inEducation = true
                continue
            }
            if (inEducation) {
                // A header prefix or any mention of experience closes the education section.
                if (sectionHeaders.any { lower.startsWith(it) } || lower.contains("experiencia") || lower.contains("experience")) { inEducation = false; continue }
                // At most two lines are kept. "•" bullets are excluded, but "-" bullets are
                // accepted.
                if (line.length in 5..160 && !line.startsWith("•") && found.size < 2) found += line
            }
        }
        return found
    }

    private fun detectAchievements(lines: List<String>): List<String> {
        val items = mutableListOf<String>()
        for (line in lines) {
            val isBullet = line.startsWith("•") || line.startsWith("-") || line.startsWith("*") || line.first().isDigit()
            // The words must stand alone, so "increase" matches but "increased" does not. "30%"
            // always counts.
            val hasMeasurable = Regex(
                "\\d+%|\\b(improved|increase|reduced|grew|led|launched|built|created|won|saved|increment|" +
                    "mejor|aument|reduj|lider|creado|ganado)\\b",
                RegexOption.IGNORE_CASE,
            ).containsMatchIn(line)
            // A line qualifies when it is a bullet or digit-led, or when it contains a measurable
            // word.
            if (!isBullet && !hasMeasurable) continue
            if (line.length !in 15..180) continue
            // Title-like lines such as "Curriculum vitae" are rejected by lowercase prefix.
            if (stopLines.any { line.lowercase().startsWith(it) }) continue
            // Leading markers are stripped: "- Built an app" becomes "Built an app". Digit-led
            // lines keep their digits.
            items += line.trimStart('•', '-', '*').trim()
            // Collection stops after five achievements.
            if (items.size >= 5) break
        }
        return items
    }

    /**
     * Role keywords are matched as substrings of the lowercased line, so "enfermer" covers
     * "enfermera" and "enfermero".
     */
    private val roleKeywords = listOf(
        "developer", "engineer", "designer", "manager", "analyst", "analista",
        "nurse", "enfermer", "teacher", "maestro", "profesor", "driver", "conductor",
        "chef", "cocinero", "lawyer", "abogado", "doctor", "doctor", "dentist",
        "accountant", "contador", "marketing", "sales", "vendedor", "support", "soporte",
        "developer", "desarrollador", "ingeniero", "diseñador", "gerente", "jefe", "director",
        "coordinator", "coordinador", "assistant", "asistente", "technician", "técnico",
        "operator", "operador",
    )

    /**
     * Skill keywords are matched as whole words. Their order sets the order of inline mentions
     * found on one line.
     */
    private val skillKeywords = listOf(
        "java", "kotlin", "python", "javascript", "sql", "excel", "word", "inglés", "english",
        "communication", "comunicación", "liderazgo", "leadership", "teamwork", "equipo",
        "customer service", "servicio al cliente", "project management", "gestión de proyectos",
        "design", "diseño", "marketing", "sales", "ventas", "accounting", "contabilidad",
        "programación", "programming", "análisis de datos", "data",
    )

    /**
     * Section headers serve as exact matches, substrings and prefixes in the different detectors
     * and in the resume filter.
     */
    private val sectionHeaders = setOf(
        "experiencia", "experience", "educación", "education", "estudios", "skills", "habilidades",
        "competencias", "certificaciones", "certifications", "proyectos", "projects", "idiomas",
        "languages", "resumen", "summary", "perfil", "profile", "referencias", "references",
        "voluntariado", "volunteer", "curriculum vitae", "contacto", "contact",
    )

    /**
     * Stop lines are prefixes of lowercased lines that are excluded from achievements.
     */
    private val stopLines = setOf("curriculum vitae", "currículum", "resumen profesional")
}
