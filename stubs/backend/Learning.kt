// Stand-in for the maker's business service: synced progress with revisions, languages, catalog,
// offline pack, game worlds and levels, and the league computed from the members' synced XP.
package com.caldelia.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.UUID

private val LANGUAGE = Regex("[a-z]{2,3}(-[A-Z]{2})?")
private val PUZZLE_WORLDS = setOf("memory-match", "word-search", "phrase-swap")
private val DIVISIONS = listOf("BRONZE", "SILVER", "GOLD", "DIAMOND")
private const val COHORT = 30
private const val PROMOTION = 5
private const val RELEGATION = 5
private const val DAILY_XP_CAP = 500
private const val CONSISTENCY_BONUS = 20

private class Stored(var progress: JsonObject? = null, var revision: Long = 0, var mutationId: String? = null)
private class Member(val account: Long, var alias: String, var division: Int, val joined: Instant) {
    val history = mutableListOf<Map<String, Any>>()
}

internal class Learning(private val app: BackendServer) {
    private val progress = mutableMapOf<String, Stored>()
    private val gains = mutableMapOf<Long, MutableList<Pair<Instant, Long>>>()
    private val members = linkedMapOf<Long, Member>()
    private var settledThrough = seasonStart(app.now())

    init {
        app.route("GET", "/api/account/progress") { call ->
            val account = app.accounts.authenticate(call)
            val stored = progress["${account.id}:${language(call)}"] ?: Stored()
            mapOf("progress" to stored.progress, "revision" to stored.revision, "empty" to (stored.progress == null), "mutationId" to stored.mutationId)
        }
        app.route("PUT", "/api/account/progress") { call -> save(call) }
        app.route("GET", "/api/content/languages") { app.content["languages"] }
        app.route("GET", "/api/content/catalog") { call -> published(language(call)) }
        app.route("GET", "/api/content/offline") { call ->
            val account = app.accounts.authenticate(call)
            val code = language(call)
            val published = published(code)
            val open = worlds(code).filter { !it["premium"].asBoolean }
            mapOf(
                "userId" to account.id.toString(), "version" to published["version"].asString, "catalog" to published["catalog"],
                "worlds" to open.map(::summary),
                "gameWorlds" to open.map { world -> listOf("id", "title", "color", "levels", "questions").associateWith { world[it] } },
                "premiumValidUntil" to "", "downloadedAt" to app.now().toString(), "language" to code,
            )
        }
        app.route("GET", "/api/public/game/worlds") { call -> worlds(language(call)).map(::summary) }
        app.route("GET", "/api/public/game/worlds/([a-zA-Z0-9_-]{1,80})/levels/([0-9]{1,4})") { call ->
            val world = worlds(language(call)).firstOrNull { it["id"].asString == call.params[0] }
                ?: throw ApiError(404, "NOT_FOUND", "No existe ese mundo.")
            val number = call.params[1].toInt()
            if (number !in 1..world["levels"].asInt) throw ApiError(404, "NOT_FOUND", "No existe ese nivel.")
            if (world["premium"].asBoolean) throw ApiError(403, "PREMIUM_REQUIRED", "Este mundo necesita Plus.")
            // Puzzle and crossword levels take the questions of their own difficulty; the others
            // also keep the easier ones.
            val exact = world["id"].asString in PUZZLE_WORLDS
            val questions = world.getAsJsonArray("questions").map { it.asJsonObject }.filter {
                val difficulty = it.get("difficulty")?.asInt ?: 1
                if (exact || it["type"].asString == "crossword") difficulty == number else difficulty <= number
            }
            mapOf("worldId" to world["id"].asString, "number" to number, "title" to "${world["title"].asString} · Nivel $number",
                "color" to world["color"].asString, "questions" to questions)
        }
        app.route("GET", "/api/league/me") { call -> snapshot(member(call)) }
        app.route("PUT", "/api/league/me") { call ->
            val account = app.accounts.authenticate(call)
            val alias = call.string("alias").trim().replace(Regex("\\s+"), " ")
            requireValid(alias.matches(Regex("[\\p{L}\\p{N}][\\p{L}\\p{N} ._-]{2,23}")), "De 3 a 24 caracteres. Usa letras, números, espacio, punto, guion o guion bajo.")
            if (members.values.any { it.account != account.id && it.alias.equals(alias, ignoreCase = true) }) {
                throw ApiError(409, "ALIAS_TAKEN", "Otro jugador ya usa ese alias.")
            }
            settle()
            val member = members.getOrPut(account.id) { Member(account.id, alias, 0, app.now()) }
            member.alias = alias
            snapshot(member)
        }
        app.route("DELETE", "/api/league/me") { call -> members.remove(member(call).account); mapOf("left" to true) }
        app.route("GET", "/api/league/leaderboard") { call ->
            val me = member(call)
            val scope = call.query["scope"] ?: "GROUP"
            val start = seasonStart(app.now())
            val rows = when (scope) {
                "GROUP" -> standings(group(me), start)
                "DIVISION" -> standings(members.values.filter { it.division == me.division }, start)
                "GLOBAL" -> standings(members.values.toList(), start)
                else -> throw ApiError(422, "VALIDATION_FAILED", "El alcance no es válido.")
            }
            mapOf("seasonStart" to start.toString(), "seasonEnd" to start.plus(Duration.ofDays(7)).toString(),
                "players" to rows.take(50).mapIndexed { index, (member, score) -> player(member, index + 1, score, me) })
        }
        app.route("GET", "/api/league/history") { call -> member(call).history.reversed() }
    }

    private fun language(call: Call): String =
        (call.query["language"] ?: "en").also { requireValid(it.matches(LANGUAGE), "El código de idioma no es válido.") }

    private fun published(code: String): JsonObject =
        app.content.getAsJsonObject("catalogs").getAsJsonObject(code) ?: throw ApiError(404, "NOT_FOUND", "Ese idioma no está publicado.")

    private fun worlds(code: String): List<JsonObject> =
        app.content.getAsJsonObject("worlds").getAsJsonArray(code)?.map { it.asJsonObject } ?: throw ApiError(404, "NOT_FOUND", "Ese idioma no está publicado.")

    private fun summary(world: JsonObject) = listOf("id", "title", "subtitle", "icon", "color", "premium", "levels").associateWith { world[it] } +
        ("accessible" to !world["premium"].asBoolean)

    private fun save(call: Call): Any {
        val account = app.accounts.authenticate(call)
        val code = language(call)
        if (call.string("userId") != account.id.toString()) throw ApiError(403, "FORBIDDEN", "El progreso pertenece a otra cuenta.")
        val mutation = call.string("mutationId")
        requireValid(runCatching { UUID.fromString(mutation) }.isSuccess, "mutationId debe ser un UUID.")
        val stored = progress.getOrPut("${account.id}:$code") { Stored() }
        // A repeated mutation (its reply was lost) gets the revision it produced.
        if (mutation == stored.mutationId) return mapOf("revision" to stored.revision)
        val expected = call.body.get("expectedRevision")?.takeIf { !it.isJsonNull }?.asLong
        if ((expected ?: 0L) != stored.revision || (expected == null && stored.progress != null)) {
            throw ApiError(409, "CONFLICT", "El progreso cambió en otro dispositivo.")
        }
        val value = call.body.get("progress")?.takeIf { it.isJsonObject }?.asJsonObject
        requireValid(value != null && valid(value, code), "El progreso no es válido.")
        val xp = value!!["xp"]?.asLong ?: 0
        val before = stored.progress?.get("xp")?.asLong ?: 0
        if (xp > before) gains.getOrPut(account.id) { mutableListOf() } += app.now() to (xp - before)
        stored.progress = value; stored.revision++; stored.mutationId = mutation
        return mapOf("revision" to stored.revision)
    }

    private fun valid(value: JsonObject, code: String): Boolean = runCatching {
        val profile = value.get("profile")?.takeIf { !it.isJsonNull }?.asJsonObject
        (value.get("language")?.asString ?: "en") == code && (value.get("version")?.asInt ?: 1) == 1 &&
            (value.get("xp")?.asLong ?: 0) in 0..100_000_000 && (value.get("coins")?.asLong ?: 0) >= 0 &&
            listOf("completed", "cards", "days", "sessions", "chests").all { value.get(it)?.let { v -> v.isJsonObject || v.isJsonNull } ?: true } &&
            listOf("conversations", "events").all { value.get(it)?.let { v -> v.isJsonArray || v.isJsonNull } ?: true } &&
            (profile == null || (profile["name"]?.asString.orEmpty().length in 1..60 && (profile["level"]?.asInt ?: 0) in 0..2 &&
                (profile["minutes"]?.asInt ?: 10) in setOf(5, 10, 15, 20)))
    }.getOrDefault(false)

    private fun seasonStart(at: Instant): Instant =
        at.atZone(ZoneOffset.UTC).toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(ZoneOffset.UTC).toInstant()

    private fun member(call: Call): Member {
        val account = app.accounts.authenticate(call)
        settle()
        return members[account.id] ?: throw ApiError(404, "NOT_FOUND", "Aún no te uniste a la liga.")
    }

    /** XP a member earned in the season from [start]: each day capped, plus a bonus per active day. */
    private fun score(member: Member, start: Instant): Pair<Int, Long> {
        val end = start.plus(Duration.ofDays(7))
        val days = gains[member.account].orEmpty().filter { (at, _) -> at >= start && at < end && at >= member.joined }
            .groupBy { it.first.truncatedTo(ChronoUnit.DAYS) }.mapValues { (_, rows) -> rows.sumOf { it.second } }
        return (days.values.sumOf { minOf(it, DAILY_XP_CAP.toLong()) } + CONSISTENCY_BONUS * days.size).toInt() to days.values.sum()
    }

    private fun standings(players: List<Member>, start: Instant) =
        players.map { it to score(it, start).first }.sortedWith(compareByDescending<Pair<Member, Int>> { it.second }.thenBy { it.first.alias.lowercase() })

    /** Members of one division are grouped in cohorts by the order they joined. */
    private fun cohorts(division: Int) = members.values.filter { it.division == division }.chunked(COHORT)

    private fun group(member: Member): List<Member> = cohorts(member.division).first { member in it }

    private fun zone(member: Member, rank: Int, participants: Int, score: Int) = when {
        rank <= PROMOTION && score > 0 && member.division < DIVISIONS.lastIndex -> "PROMOTION"
        participants > PROMOTION + RELEGATION && rank > participants - RELEGATION && member.division > 0 -> "RELEGATION"
        else -> "STAY"
    }

    private fun player(member: Member, rank: Int, score: Int, me: Member) =
        mapOf("alias" to member.alias, "division" to DIVISIONS[member.division], "rank" to rank, "score" to score, "me" to (member == me))

    private fun snapshot(member: Member): Map<String, Any> {
        val start = seasonStart(app.now())
        val group = group(member)
        val rows = standings(group, start)
        val rank = rows.indexOfFirst { it.first == member } + 1
        val (score, xp) = score(member, start)
        val active = gains[member.account].orEmpty().filter { it.first >= start && it.first >= member.joined }.map { it.first.truncatedTo(ChronoUnit.DAYS) }.distinct().size
        return mapOf(
            "seasonStart" to start.toString(), "seasonEnd" to start.plus(Duration.ofDays(7)).toString(),
            "division" to DIVISIONS[member.division], "group" to cohorts(member.division).indexOf(group) + 1,
            "rank" to rank, "participants" to group.size, "score" to score, "xp" to xp, "activeDays" to active,
            "zone" to zone(member, rank, group.size, score),
            "rules" to mapOf("cohortSize" to COHORT, "promotionPlaces" to PROMOTION, "relegationPlaces" to RELEGATION,
                "dailyXpCap" to DAILY_XP_CAP, "consistencyBonus" to CONSISTENCY_BONUS),
            "players" to rows.mapIndexed { index, (other, points) -> player(other, index + 1, points, member) },
        )
    }

    /** Closes every season that ended since the last call: history rows, promotions and relegations. */
    private fun settle() {
        val current = seasonStart(app.now())
        while (settledThrough < current) {
            val start = settledThrough
            val end = start.plus(Duration.ofDays(7))
            val moves = members.values.filter { it.joined < end }.groupBy { it.division }.values
                .flatMap { it.chunked(COHORT) }.flatMap { cohort ->
                    val rows = standings(cohort, start)
                    rows.mapIndexed { index, (member, score) -> Triple(member, index + 1, score) to zone(member, index + 1, rows.size, score) }
                }
            moves.forEach { (row, zone) ->
                val (member, rank, score) = row
                member.history += mapOf("seasonStart" to start.toString(), "seasonEnd" to end.toString(), "division" to DIVISIONS[member.division],
                    "rank" to rank, "score" to score, "movement" to when (zone) { "PROMOTION" -> "PROMOTED"; "RELEGATION" -> "RELEGATED"; else -> "STAYED" })
                member.division += when (zone) { "PROMOTION" -> 1; "RELEGATION" -> -1; else -> 0 }
                app.services.notify(member.account, "Liga semanal", "Terminaste en el puesto $rank con $score puntos.", "home")
            }
            settledThrough = end
        }
    }
}
