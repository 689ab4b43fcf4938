/*
 * Scores interview practice answers offline with text rules instead of a model. normalized reduces
 * text to lowercase, unaccented tokens of letters and digits separated by single spaces, and every
 * comparison here uses that form. insufficient screens out empty, letterless, repetitive or
 * recycled answers with a fixed low-score Feedback. guided runs that screen first and then adds
 * relevance, development and language points. report folds the scored Feedback into an
 * InterviewReport, averaging scores and picking between a generated summary and a supplied coached
 * one.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Feedback
import com.caldelia.englishopenjob.domain.model.InterviewReport
import java.text.Normalizer
import java.util.Locale
import kotlin.math.roundToInt

/** Evalúa prácticas sin IA con reglas de texto. */
object InterviewEvaluation {

    /**
     * Runs of letters or digits, so punctuation and whitespace act only as separators.
     */
    private val tokens = Regex("[\\p{L}\\p{N}]+")
    /**
     * Matches the combining marks that NFD splits off accented letters.
     */
    private val marks = Regex("\\p{M}+")

    fun normalized(text: String): String =
        Normalizer.normalize(text.lowercase(Locale.ROOT), Normalizer.Form.NFD)
            .replace(marks, "")
            .let { tokens.findAll(it).joinToString(" ") { result -> result.value } }

    fun insufficient(
        answer: String,
        previous: List<String>,
    ): Feedback? {
        val normalized = normalized(answer)
        // The filter is needed because splitting "" yields one empty element.
        val words = normalized.split(' ').filter { it.isNotEmpty() }
        val unanswered = normalized in noAnswer || words.isEmpty()
        // Also true when words is empty; an all-numeric answer such as "123 456" counts as having
        // no letters.
        val noLetters = words.none { word -> word.any(Char::isLetter) }
        // "yes yes yes" qualifies, but two identical words do not.
        val repeated = words.size >= 3 && words.all { it == words.first() }
        // With 8 words and 3 distinct, 3 * 2 = 6 < 8, so the answer is dominated by repeats.
        val dominantRepeat = words.size >= 7 && words.distinct().size * 2 < words.size
        val unusable = unanswered || noLetters || repeated || dominantRepeat
        // A repeated earlier answer only counts once the answer itself is usable.
        val duplicate = !unusable && words.size >= 3 && previous.any { normalized(it) == normalized }
        // Null means the answer passes; a duplicate scores 15 rather than 0 because its text was
        // usable.
        return if (unusable || duplicate) {
            Feedback(
                original = answer,
                corrections = emptyList(),
                model = "",
                tip = if (duplicate) {
                    "Cambia el enfoque y añade un detalle que responda a esta pregunta."
                } else {
                    "Retoma la pregunta y contesta con una frase completa."
                },
                vocabulary = emptyList(),
                assessment = if (duplicate) {
                    "Repetiste una respuesta anterior."
                } else {
                    "La respuesta no aporta información para evaluar esta pregunta."
                },
                score = if (duplicate) 15 else 0,
                evaluatedByAi = false,
            )
        } else {
            null
        }
    }

    /** Aporta retroalimentación útil sin presentarse como corrección con IA. */
    fun guided(
        question: String,
        sample: String,
        hint: String,
        answer: String,
        language: String,
    ): Feedback {
        // With no previous answers, only unusable answers stop here, returning score 0; past this
        // point normalizedAnswer has at least one word.
        insufficient(answer, emptyList())?.let { return it }
        val normalizedAnswer = normalized(answer)
        val answerWords = normalizedAnswer.split(' ')
        val answerTerms = terms(normalizedAnswer)
        // Expected terms pool the question and the sample answer.
        val expectedTerms = terms(normalized("$question $sample"))
        val matchedTerms = answerTerms.intersect(expectedTerms)
        // An empty normalized sample turns into null, so it never equals the answer.
        val equivalentToExample = normalized(sample).takeIf(String::isNotEmpty) == normalizedAnswer
        val relatedToQuestion = equivalentToExample || matchedTerms.isNotEmpty()

        // Tags such as "en" or "en-US" get grammar rules; other languages have no corrections and
        // keep the full language points.
        val corrections = if (language.substringBefore('-') == "en") {
            rules.filter { (pattern) -> pattern.containsMatchIn(normalizedAnswer) }.map { it.second }
        } else {
            emptyList()
        }
        val hasLanguageCorrections = corrections.isNotEmpty()
        // Needs 9 or more words and 4 or more distinct content terms; an example also needs a
        // structure word or a word containing a digit.
        val developedAnswer = answerWords.size >= 9 && answerTerms.size >= 4
        val hasExample = developedAnswer && (structure.containsMatchIn(normalizedAnswer) ||
            answerWords.any { word -> word.any(Char::isDigit) })

        // Answer sharing 2 terms gets 50, sharing 1 gets 38, sharing none gets 15.
        val relevance = when {
            equivalentToExample -> 50
            matchedTerms.size >= 2 -> 50
            relatedToQuestion -> 38
            else -> 15
        }
        val development = when {
            developedAnswer && hasExample -> 30
            answerWords.size >= 7 -> 20
            answerWords.size >= 3 -> 10
            else -> 0
        }
        // 10 words with one correction gives 20 - 8 = 12; three corrections give -4, clamped to 0;
        // under 3 words is a flat 6.
        val language = (if (answerWords.size >= 3) 20 - corrections.size * 8 else 6).coerceAtLeast(0)
        // Branch order matters: brevity is judged before relevance, then corrections, then
        // examples.
        val assessment = when {
            answerWords.size < 3 -> "La respuesta es demasiado breve para desarrollar tu idea."
            !relatedToQuestion ->
                "En práctica guiada no pude confirmar que la respuesta cubra la pregunta."
            hasLanguageCorrections ->
                "Hay elementos relacionados con la pregunta y una estructura que conviene corregir."
            !hasExample ->
                "Respondes con una idea relacionada. Falta desarrollarla con un detalle concreto."
            else ->
                "La respuesta incluye vocabulario relacionado y un detalle verificable en el texto."
        }
        val tip = when {
            // Unlike the assessment, relevance is checked before brevity here, and the question's
            // own hint is preferred when present.
            !relatedToQuestion -> hint.ifBlank {
                "Responde primero lo que se pidió y después explica el porqué."
            }
            answerWords.size < 3 -> "Amplía tu idea con una acción o explicación."
            hasLanguageCorrections -> "Vuelve a escribir la frase aplicando la corrección indicada."
            !hasExample -> "Añade dónde ocurrió, qué hiciste o qué resultado obtuviste."
            else -> "Ensaya otra forma de responder con un ejemplo propio."
        }
        // Related, developed with an example, no corrections: 50 + 30 + 20 = 100. Unrelated but
        // equally developed: 15 + 30 + 20 = 65, capped to 55.
        val score = (relevance + development + language)
            .coerceAtMost(if (relatedToQuestion) 100 else 55)
        // The sample is offered as a model only below 72 points and when the answer is not the
        // sample itself.
        return Feedback(
            original = answer,
            corrections = corrections,
            model = sample.takeIf { score < 72 && !equivalentToExample }.orEmpty(),
            tip = tip,
            vocabulary = emptyList(),
            assessment = assessment,
            score = score,
            evaluatedByAi = false,
        )
    }

    /**
     * Crea un resumen nuevo a partir de evaluaciones actuales y no muestra puntuaciones previas.
     */
    fun report(
        feedback: List<Feedback>,
        coached: InterviewReport? = null,
    ): InterviewReport? {
        val scored = feedback.filter { it.score != null }
        // With nothing scored, coached is returned untouched, possibly null.
        if (scored.isEmpty()) return coached
        // On ties minBy and maxBy keep the earliest entry in list order.
        val weakest = scored.minBy { checkNotNull(it.score) }
        val best = scored.maxBy { checkNotNull(it.score) }
        // Scores 50, 55 and 72 average 59.
        val averageScore = scored.map { checkNotNull(it.score) }.average().roundToInt()
        val source = when {
            // Comparing with true makes a null evaluatedByAi count as guided practice.
            scored.all { it.evaluatedByAi == true } -> "IA"
            scored.any { it.evaluatedByAi == true } -> "IA y práctica guiada"
            else -> "Práctica guiada"
        }
        // Priorities, next exercise and model answer all come from the weakest answer; the
        // language priority is the first correction found in list order.
        val generated = InterviewReport(
            strength = if (checkNotNull(best.score) >= 65) best.assessment else
                "Todavía no hay una respuesta suficientemente desarrollada para destacar.",
            interviewPriority = weakest.assessment,
            languagePriority = scored.firstNotNullOfOrNull { it.corrections.firstOrNull() }
                ?: "Revisa que cada respuesta sea una frase clara en el idioma de la práctica.",
            nextExercise = weakest.tip,
            improvedAnswer = weakest.model,
        )
        // Without AI feedback the generated report wins even if coached exists; otherwise coached
        // is preferred. Either way score and scoringMode reflect the current list.
        return if (scored.none { it.evaluatedByAi == true }) {
            generated.copy(score = averageScore, scoringMode = source)
        } else {
            coached ?: generated
        }.copy(score = averageScore, scoringMode = source)
    }

    /**
     * Keeps distinct words of 3 or more characters that are not stop words.
     */
    private fun terms(text: String): Set<String> =
        text.split(' ')
            .filter { word -> word.length >= 3 && word !in stopWords }
            .map { word ->
                if (word.length > 4) word.removeSuffix("").removeSuffix("").removeSuffix("") else word
            }
            .toSet()

    /**
     * Lowercase, unaccented English, Spanish and French filler words, matching normalized text.
     */
    private val stopWords = setOf(
        "about", "and", "are", "can", "could", "did", "does", "for", "had", "has",
        "have", "how", "just", "make", "more", "most", "my", "one", "our", "please",
        "role", "say", "some", "tell", "than", "that", "the", "their", "them", "then",
        "these", "they", "thing", "this", "those", "want", "was", "were", "what", "when",
        "where", "which", "who", "why", "will", "with", "work", "would", "you", "your",
        "from", "been", "into", "very", "que", "como", "cual", "para", "por", "los", "las",
        "del", "una", "uno", "mais", "les", "des",
    )

    private val noAnswer = setOf(
        "", "", "", "", "", "", "", "", "", "",
    )

    /**
     * Entries are unaccented to match normalized text; "so that" matches because words are
     * single-spaced.
     */
    private val structure = Regex(
        "\\b(first|then|after|before|because|when|while|result|finally|so that|instead|" +
            "during|primero|despues|porque|cuando|resultado|ensuite|weil|dann)\\b",
    )

    private val rules = listOf(
        Regex("\\bi am agree\\b") to "Usa \u00abI agree\u00bb sin \u00abam\u00bb.",
        Regex("\\bi have \\d+ years old\\b") to "Para la edad usa \u00abI am \u2026 years old\u00bb.",
        Regex("\\bi did went\\b") to "Despu\u00e9s de \u00abdid\u00bb, usa el infinitivo \u00abgo\u00bb.",
    )
}
