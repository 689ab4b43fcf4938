/*
 * Stores learning progress as JSON strings in a private SharedPreferences file, with one slot per
 * account or per guest id and a language suffix for languages other than English. useAccount or
 * useGuest picks the active key and language, and load, save, export, import and reset then act on
 * that slot. A new repository starts on the English guest slot. Stored and imported text passes
 * through decode and validate, which throw on missing sections, a language mismatch or
 * out-of-range values.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocalProgressRepository(
    context: Context,
    private val gson: Gson
) : ProgressRepository {
    private val preferences = context.applicationContext.getSharedPreferences("brio", Context.MODE_PRIVATE)
    /**
     * The guest id is created once and committed before use, so guest keys stay the same across
     * restarts.
     */
    private val guestId = preferences.getString("guest.installation", null)
        ?: UUID.randomUUID().toString().also { id ->
            check(preferences.edit().putString("guest.installation", id).commit())
        }
    private var key = "progress.guest-$guestId"
    private var language = "en"

    override suspend fun useAccount(id: String, language: String): Progress = withContext(Dispatchers.IO) {
        // Ids must be positive decimals with no leading zero: "42" passes, "042" does not.
        require(id.matches(Regex("[1-9][0-9]*"))) { "Cuenta inválida." }
        // Accepts codes such as "en", "por" or "pt-BR".
        require(language.matches(Regex("[a-z]{2,3}(-[A-Z]{2})?")))
        this@LocalProgressRepository.language = language
        // For example, id 42 with "es" gives "progress.42.es", and with "en" gives "progress.42".
        key = "progress.$id" + if (language == "en") "" else ".$language"
        load()
    }

    override suspend fun useGuest(language: String): Progress = withContext(Dispatchers.IO) {
        require(language.matches(Regex("[a-z]{2,3}(-[A-Z]{2})?")))
        this@LocalProgressRepository.language = language
        key = guestKey(language)
        // Carry over progress stored under the legacy unscoped key into the guest slot
        if (language == "en" && !preferences.contains("progress.owner") &&
            !preferences.contains(key) && preferences.contains("progress")
        ) {
            // The legacy value is copied, not removed. This runs only when neither
            // "progress.owner" nor the guest slot exists yet.
            check(preferences.edit().putString(key, preferences.getString("progress", null)).commit())
        }
        load()
    }
    private fun guestKey(language: String) =
        "progress.guest-$guestId${if (language == "en") "" else ".$language"}"
    /**
     * Reads a guest slot for any language without changing the active key.
     */
    override suspend fun guestSnapshot(language: String): Progress? = withContext(Dispatchers.IO) {
        preferences.getString(guestKey(language), null)?.let { decode(it, language) }
    }
    override suspend fun load(): Progress = withContext(Dispatchers.IO) {
        preferences.getString(key, null)?.let { decode(it, language) }
            ?: Progress(language = language)
    }

    override suspend fun save(progress: Progress) {
        withContext(Dispatchers.IO) {
            check(preferences.edit().putString(key, gson.toJson(progress)).commit()) {
                "No se pudo guardar el progreso."
            }
        }
    }

    override suspend fun export(): String = withContext(Dispatchers.IO) {
        // If nothing is saved, a default Progress is serialized instead, so export never returns
        // null.
        preferences.getString(key, null) ?: gson.toJson(Progress(language = language))
    }

    /**
     * parse validates the backup before save runs, so a bad backup throws and leaves the stored
     * data untouched.
     */
    override suspend fun import(raw: String): Progress = parse(raw).also { save(it) }

    override suspend fun parse(raw: String): Progress = withContext(Dispatchers.IO) {
        // Text over 3,000,000 characters is rejected before any JSON parsing.
        require(raw.length <= 3_000_000) { "El respaldo es demasiado grande." }
        decode(raw, language)
    }

    override suspend fun reset() {
        withContext(Dispatchers.IO) {
            check(preferences.edit().remove(key).commit())
        }
    }

    /**
     * Builds the same key as useAccount but only reads it, leaving the active slot unchanged.
     */
    override suspend fun snapshot(id: String, language: String): Progress? = withContext(Dispatchers.IO) {
        val keyed = "progress.$id" + if (language == "en") "" else ".$language"
        preferences.getString(keyed, null)?.let { decode(it, language) }
    }

    private fun decode(raw: String, expectedLanguage: String): Progress {
        // asJsonObject throws if the top-level JSON is not an object.
        val object_ = JsonParser.parseString(raw).asJsonObject
        listOf("completed", "cards", "days", "sessions", "chests").forEach {
            require(object_.get(it)?.isJsonObject == true) { "Respaldo incompleto." }
        }
        listOf("conversations", "events").forEach {
            require(object_.get(it)?.isJsonArray == true) { "Historial inválido." }
        }
        // Data with no language field counts as English, so older saves still decode for "en" but
        // fail the check below for other languages.
        if (!object_.has("language")) object_.addProperty("language", "en")
        require(object_.get("language").asString == expectedLanguage) {
            "El respaldo pertenece a otro idioma."
        }
        return validate(gson.fromJson(object_, Progress::class.java))
    }

    /**
     * Throws IllegalArgumentException at the first rule that fails.
     */
    private fun validate(p: Progress?): Progress {
        require(
            p != null &&
                p.version == 1 &&
                p.xp in 0..100_000_000 &&
                p.coins >= 0
        ) { "Respaldo inválido." }
        p.profile?.let {
            require(
                it.name.isNotBlank() &&
                    it.name.length <= 60 &&
                    it.level in 0..2 &&
                    it.minutes in listOf(5, 10, 15, 20)
            ) { "Perfil inválido." }
        }
        p.cards.values.forEach {
            // A malformed dueAt makes Instant.parse throw, which rejects the whole backup.
            Instant.parse(it.dueAt)
            require(it.streak >= 0)
        }
        p.activeSession?.let {
            // With 3 exercise ids, index must be 0 to 2 and there can be at most 3 answers.
            require(it.exerciseIds.isNotEmpty() && it.index in 0 until it.exerciseIds.size && it.answers.size <= it.exerciseIds.size) {
                "Sesión inválida."
            }
        }
        return p
    }
}
