/*
 * Applies a catalog's learning rules to a Progress snapshot. It builds the ordered lesson path for
 * the profile and placement, picks lessons and exercise sets, grades answers by comparing
 * normalized text, and schedules review cards. complete() folds a finished session into a new
 * Progress. All dates and timestamps come from the injected clock, so today(), due checks and
 * scheduling share one time source. A Session is built by session(), answer() records a response
 * for the exercise at its index, and complete() requires every exercise answered.
 */
package com.caldelia.englishopenjob.domain.usecase

import com.caldelia.englishopenjob.domain.model.Answer
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.CompletedLesson
import com.caldelia.englishopenjob.domain.model.Completion
import com.caldelia.englishopenjob.domain.model.DayProgress
import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.LearningEvent
import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.domain.model.Placement
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.ReviewCard
import com.caldelia.englishopenjob.domain.model.Session
import com.caldelia.englishopenjob.domain.model.SessionResult

import java.text.Normalizer
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

import kotlin.random.Random

class LearningRules(private val catalog: Catalog, private val clock: Clock = Clock.systemDefaultZone()) {
    /**
     * Without an explicit solution, these types expect the whole English text.
     */
    private val englishTypes = setOf("translate", "order", "pronunciation", "conversation", "interview", "review")

    /**
     * ISO date in the clock's zone; it keys progress.days and seeds dailyPractice.
     */
    fun today(): String = LocalDate.now(clock).toString()

    fun expected(exercise: Exercise): String = exercise.solution ?: when (exercise.type) {
        in englishTypes -> exercise.en
        "fill", "complete-dialogue" -> exercise.en.substringAfterLast(' ')
        "error" -> exercise.en
        else -> exercise.es
    }

    fun normalize(value: String): String {
        var text = value.lowercase().replace('’', '\'')
        // A catalog without a language is treated as English.
        if ((catalog.language?.code ?: "en") == "en") {
            mapOf(
                "i'm" to "i am",
                "i've" to "i have",
                "can't" to "cannot",
                "can not" to "cannot",
                "don't" to "do not",
                "i'll" to "i will",
                "it's" to "it is"
            ).forEach { (pattern, replacement) -> text = text.replace(Regex("\\b$pattern\\b"), replacement) }
            // NFD plus mark removal lets "café" match "cafe", but only in English catalogs.
            text = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")
        } else {
            // Conserva los acentos propios del idioma.
            text = Normalizer.normalize(text, Normalizer.Form.NFC)
        }
        // Drops every character that is not a letter, digit or whitespace, then collapses runs of
        // spaces.
        return text.replace(Regex("[^\\p{L}\\p{N}\\s]"), "").replace(Regex("\\s+"), " ").trim()
    }

    fun path(progress: Progress): List<Lesson> {
        val profile = progress.profile ?: Profile()
        // Si cambia la profesión, no conservamos lecciones temáticas de otra elección.
        val matchingProfession = catalog.lessons.filter {
            // Lessons of another profession are excluded; profession-free lessons pass only as
            // "base" or the profile's track.
            if (it.profession != profile.profession) return@filter it.profession == null && (it.track == "base" || it.track == profile.track)
            it.track == "profession" || it.track == profile.track
        }
        val professionLevels = matchingProfession.map { it.level }.toSet()
        // General lessons are added only at levels no matching lesson covers, so no lesson appears
        // twice.
        val base = catalog.lessons.filter { it.profession == null && it.level !in professionLevels }
        val ordered = matchingProfession + base
        // Si aún no se completa la evaluación, el perfil puede ofrecer un nivel temporal.
        val rawLevel = progress.placement?.level ?: profile.level
        val available = ordered.map { it.level }.distinct().sorted()
        // Picks the highest available level not above rawLevel, or the lowest one. Example: levels
        // [0,2,4] with rawLevel 3 gives 2, with rawLevel -1 gives 0; lower lessons are dropped.
        val level = available.lastOrNull { it <= rawLevel } ?: available.firstOrNull() ?: rawLevel
        return ordered
            .filter { it.level >= level }
            .sortedWith(compareBy<Lesson> { it.level }.thenBy { lesson -> if (lesson.profession != null) 0 else if (lesson.track == profile.track) 1 else 2 })
    }

    fun available(progress: Progress, lesson: Lesson): Boolean {
        val lessons = path(progress)
        val index = lessons.indexOfFirst { it.id == lesson.id }
        if (index < 0) return false
        // Opens every lesson up to one past the last completed one in path order. Example:
        // completed at indices 0 and 2 allows up to 3, so index 1 stays open too; with none
        // completed only index 0.
        val allowedThrough = lessons.indexOfLast { it.id in progress.completed }.coerceAtLeast(-1) + 1
        return index <= allowedThrough
    }

    fun next(progress: Progress): Lesson {
        val lessons = path(progress)
        // The first uncompleted lesson in path order wins.
        lessons.firstOrNull { it.id !in progress.completed }?.let { return it }
        // Cuando ya no hay lección nueva, propone repasar primero las más difíciles.
        return lessons.maxByOrNull { lesson ->
            lesson.exercises.sumOf { exercise ->
                val card = progress.cards[exercise.id]
                // Weights per exercise: unseen 4, last wrong 3 plus up to 5 mistakes, streak under
                // 2 scores 2; maxByOrNull keeps the first lesson on ties.
                when {
                    card == null -> 4
                    !card.lastCorrect -> 3 + card.mistakes.coerceAtMost(5)
                    card.streak < 2 -> 2
                    else -> 0
                }
            }
        } ?: lessons.firstOrNull()
            ?: catalog.lessons.firstOrNull { it.profession == null }
            ?: error("El catálogo no contiene lecciones.")
    }

    fun practiceSet(lesson: Lesson, progress: Progress): List<Exercise> {
        // Lessons of three or fewer exercises are returned whole.
        if (lesson.exercises.size <= 3) return lesson.exercises.shuffled()
        // Prioriza ejercicios nuevos, fallados o vencidos.
        val limit = (lesson.exercises.size * 2 + 2) / 3
        val count = limit.coerceIn(3, 6)
        val now = clock.instant()
        return lesson.exercises
            .shuffled()
            .sortedByDescending { exercise ->
                val card = progress.cards[exercise.id]
                // Unseen 10, last wrong 5 to 9, due 3, shaky 1; the earlier shuffle randomizes
                // ties and the final shuffle hides this priority order.
                when {
                    card == null -> 10
                    !card.lastCorrect -> 5 + card.mistakes.coerceAtMost(4)
                    // An unparseable dueAt counts as not due.
                    runCatching { !Instant.parse(card.dueAt).isAfter(now) }.getOrDefault(false) -> 3
                    card.streak < 2 -> 1
                    else -> 0
                }
            }
            .take(count)
            .shuffled()
    }

    /** Práctica diaria: mezcla el nivel actual con la profesión y conserva contacto con el contenido general. */
    fun dailyPractice(progress: Progress): List<Exercise> {
        val available = path(progress)
        val level = next(progress).level
        val candidates = available.filter { it.level == level }
        // Seeded by the date, so the same progress yields the same selection all day.
        val random = Random(today().hashCode())
        val professionPool = candidates.filter { it.profession != null }.flatMap { it.exercises }.shuffled(random)
        val trackPool = candidates.filter { it.profession == null && it.track == progress.profile?.track }.flatMap { it.exercises }.shuffled(random)
        val generalPool = candidates.filter { it.profession == null && it.track != progress.profile?.track }.flatMap { it.exercises }.shuffled(random)
        // At most two profession exercises lead, then the track and general pools, then leftover
        // profession ones; the first five are kept.
        return (professionPool.take(2) + trackPool + generalPool + professionPool.drop(2)).take(5).shuffled(random)
    }

    /** El examen toma hasta dos ejercicios por nivel, de menor a mayor. */
    fun placementPractice(progress: Progress): List<Exercise> =
        catalog.lessons
            .filter { it.profession == null || it.profession == progress.profile?.profession }
            .groupBy { it.level }
            .toSortedMap()
            .flatMap { (_, levelLessons) ->
                levelLessons.shuffled()
                    .sortedBy { if (it.profession != null) 0 else if (it.track == progress.profile?.track) 1 else 2 }
                    .map { it.exercises.shuffled() }
                    .filter { it.isNotEmpty() }
                    .let { groups -> groups.map { it.first() } + groups.flatMap { it.drop(1) } }
                    .take(2)
            }

    /**
     * The start time from the clock later bounds the seconds complete() records.
     */
    fun session(id: String, exercises: List<Exercise>, mode: String = "lesson") =
        Session(UUID.randomUUID().toString(), id, mode, exercises.map { it.id }, startedAt = clock.instant().toString())

    fun answer(session: Session, response: String): Session {
        // Once feedback is set the current exercise is answered; repeat calls return the session
        // unchanged.
        if (session.feedback != null) return session
        if (response.isBlank()) throw IllegalArgumentException("Intenta una respuesta antes de continuar.")
        // getValue throws if the id is missing from the catalog.
        val exercise = catalog.exercises.getValue(session.exerciseIds[session.index])
        val correct = normalize(response) == normalize(expected(exercise))
        // Only the first 600 characters of the response are stored.
        val answer = Answer(exercise.id, correct, response.take(600), clock.instant().toString())
        return session.copy(answers = session.answers + answer, feedback = answer)
    }

    fun schedule(previous: ReviewCard?, correct: Boolean): ReviewCard {
        val streak = if (correct) (previous?.streak ?: 0) + 1 else 0
        // Intervals follow the streak: 1, 3, 7, 14, then 30 days from the fifth correct in a row.
        // Example: streak 2 then correct gives streak 3, due in 7 × 86,400 seconds.
        val days = if (correct) listOf(1, 3, 7, 14, 30)[(streak - 1).coerceAtMost(4)] else 0
        // A wrong answer resets the streak, adds a mistake and is due again in 600 seconds.
        return ReviewCard(streak, days, clock.instant().plusSeconds(if (correct) days.toLong() * 86_400 else 600).toString(), (previous?.mistakes ?: 0) + if (correct) 0 else 1, correct)
    }

    fun complete(progress: Progress, session: Session): Completion {
        // A session id already recorded returns the progress unchanged with zero counts, so
        // rewards are not granted twice.
        if (progress.sessions.containsKey(session.id)) return Completion(progress, 0, 0, 0)
        if (session.answers.size != session.exerciseIds.size) throw IllegalArgumentException("Termina todos los ejercicios.")
        val now = clock.instant().toString()
        val totalQuestions = session.answers.size
        val correct = session.answers.count { it.correct }
        val today = today()
        val oldToday = progress.days[today] ?: DayProgress()
        // Only the first completion of a lesson in lesson mode is marked as first.
        val firstClean = session.mode == "lesson" && session.lessonId !in progress.completed
        val reward = RewardEconomy.lessonGrant(progress, session, correct, totalQuestions, firstClean, oldToday, today)
        val xp = reward.xp
        val coins = reward.coins
        val cards = progress.cards.toMutableMap()
        // Repeated exercise ids are rescheduled in answer order.
        session.answers.forEach { answer ->
            cards[answer.id] = schedule(cards[answer.id], answer.correct)
        }
        // Elapsed time is clamped to 0..1,800 seconds, so clock skew or a long pause adds at most
        // 30 minutes.
        val observedSeconds = Duration.between(Instant.parse(session.startedAt), clock.instant()).seconds.coerceIn(0, 1_800)
        // The lesson's best score keeps the higher of the previous best and this run.
        val completed = if (session.mode == "lesson") progress.completed + (session.lessonId to CompletedLesson(now, maxOf(correct, progress.completed[session.lessonId]?.best ?: 0), totalQuestions)) else progress.completed
        var placement = progress.placement
        if (session.mode == "placement") {
            // Sube de nivel mientras cada nivel evaluado tenga al menos un 80 % de aciertos.
            var level = 0
            for (candidate in 0..5) {
                // An answer counts toward every level whose lessons contain its exercise.
                val levelAnswers = session.answers.filter { answer -> catalog.lessons.any { it.level == candidate && it.exercises.any { exercise -> exercise.id == answer.id } } }
                if (levelAnswers.isEmpty()) break
                if (levelAnswers.count { it.correct }.toDouble() / levelAnswers.size < .8) break
                // Example: level 0 at 2/2 then level 1 at 1/2 gives level 1; a perfect run through
                // level 5 still caps at 5.
                level = minOf(5, candidate + 1)
            }
            placement = Placement(level, now)
        }
        // One event per answer plus one for the session; history keeps the last 1,500.
        val events = session.answers.map { LearningEvent("exercise_completed", it.at, session.mode) } + LearningEvent("session_completed", now, session.mode)
        // Builds on reward.progress, while day totals accumulate onto oldToday read before the
        // reward.
        val updated = reward.progress.copy(activeSession = null, completed = completed, cards = cards, days = progress.days + (today to oldToday.copy(
            exercises = oldToday.exercises + totalQuestions,
            sessions = oldToday.sessions + 1,
            seconds = oldToday.seconds + observedSeconds,
            xp = oldToday.xp + xp,
            earnedCoins = oldToday.earnedCoins + coins
        )), sessions = progress.sessions + (session.id to SessionResult(now, correct, totalQuestions)), events = (progress.events + events).takeLast(1_500), placement = placement)
        return Completion(RewardEconomy.afterActivity(updated, today), xp, correct, totalQuestions, coins)
    }

    /**
     * && binds tighter than ||: cards last answered wrong, or with mistakes and a streak under 2;
     * ids missing from the catalog are dropped.
     */
    fun errors(progress: Progress) = progress.cards.filterValues { !it.lastCorrect || it.streak < 2 && it.mistakes > 0 }.keys.mapNotNull(catalog.exercises::get)
    /**
     * Unlike practiceSet, a malformed dueAt makes Instant.parse throw here.
     */
    fun due(progress: Progress) = progress.cards.filterValues { Instant.parse(it.dueAt) <= clock.instant() }.keys.mapNotNull(catalog.exercises::get)
    /**
     * Without a profile the daily goal defaults to 10 minutes.
     */
    fun claim(progress: Progress) = RewardEconomy.claimDailyRewards(progress, progress.profile?.minutes ?: 10, today())
    fun streak(progress: Progress) = RewardEconomy.streak(progress, today())
}
