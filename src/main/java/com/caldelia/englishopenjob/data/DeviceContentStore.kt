/*
 * Keeps offline learning content on the device, with JSON files written atomically under an app
 * folder and per-account flags and language choices in private shared preferences. Preference keys
 * and pack file names are scoped by owner id, plus a ".code" suffix for non-English languages.
 * install writes the pack and its catalog, then sets the enabled and local flags. pack reads the
 * pack back only when the flag is set and the owner and language still match. worlds and level
 * build game data from that pack, so owner and language must be set first.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import android.util.AtomicFile
import com.google.gson.Gson
import com.caldelia.englishopenjob.domain.game.GameLevel
import com.caldelia.englishopenjob.domain.game.PuzzleMode
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceContentStore(context: Context, private val gson: Gson) {
    private val folder = File(context.applicationContext.filesDir, "learning-content").apply { mkdirs() }
    private val preferences = context.applicationContext.getSharedPreferences("learning-offline", Context.MODE_PRIVATE)
    /**
     * A null owner makes enabled and preferLocal return false, makes remove do nothing and makes
     * pack throw.
     */
    @Volatile var owner: String? = null
    /**
     * Starts from the language saved under the "guest" id, falling back to "en".
     */
    @Volatile var language = preferences.getString("language.guest", "en") ?: "en"

    // English content uses the bare id; other languages get a ".code" suffix.
    fun scope(id: String? = owner, code: String = language) =
        "$id${if (code == "en") "" else ".$code"}"

    fun preferredLanguage(id: String): String =
        preferences.getString("language.$id", "en") ?: "en"

    fun rememberLanguage(id: String, code: String) {
        // commit writes synchronously and reports success, so a failed save throws here instead of
        // being lost. The same edit also records the choice as "language.last".
        check(preferences.edit().putString("language.$id", code).putString("language.last", code).commit())
    }

    suspend fun languages(): List<LearningLanguage> = withContext(Dispatchers.IO) {
        val file = file("languages.json")
        // A missing file gives an empty list rather than an error.
        if (!file.baseFile.exists()) emptyList()
        else file.openRead().bufferedReader().use {
            gson.fromJson(it, Array<LearningLanguage>::class.java).toList()
        }
    }

    suspend fun languages(rows: List<LearningLanguage>) = withContext(Dispatchers.IO) {
        write("languages.json", gson.toJson(rows))
    }

    fun enabled(id: String? = owner) =
        id != null && preferences.getBoolean("enabled.${scope(id)}", false)

    /**
     * Matches the English key "enabled.abc" and any language key such as "enabled.abc.fr". The
     * trailing dot keeps an id like "abc1" from matching.
     */
    fun enabledAny(id: String) = preferences.all.any { (key, value) ->
        (key == "enabled.$id" || key.startsWith("enabled.$id.")) && value == true
    }

    fun preferLocal(id: String? = owner) =
        id != null && preferences.getBoolean("local.${scope(id)}", false)

    fun preferLocal(value: Boolean) {
        check(preferences.edit().putBoolean("local.${scope()}", value).commit())
    }

    private fun file(name: String) = AtomicFile(File(folder, name))
    /**
     * Bytes go to a temporary file first. On failure, failWrite drops it and leaves the previous
     * file in place, and the error is rethrown.
     */
    private fun write(name: String, raw: String) {
        val atomic = file(name)
        val output = atomic.startWrite()
        try {
            output.write(raw.toByteArray())
            atomic.finishWrite(output)
        } catch (error: Exception) {
            atomic.failWrite(output)
            throw error
        }
    }

    suspend fun catalog(code: String = language) = withContext(Dispatchers.IO) {
        // Catalog names carry only the language, so one catalog file per language is shared by all
        // accounts.
        val file = file(if (code == "en") "catalog.json" else "catalog-$code.json")
        if (!file.baseFile.exists()) null
        else file.openRead().bufferedReader().use {
            gson.fromJson(it, PublishedCatalog::class.java)
        }
    }

    suspend fun catalog(value: PublishedCatalog, code: String = language) = withContext(Dispatchers.IO) {
        write(if (code == "en") "catalog.json" else "catalog-$code.json", gson.toJson(value))
    }

    suspend fun install(pack: OfflinePack): Long = withContext(Dispatchers.IO) {
        val code = pack.language ?: "en"
        // Rejects a pack whose owner or language no longer matches the current session. The
        // pattern limits ids to 1–80 letters, digits or dashes before the id is used in a file
        // name.
        require((pack.language ?: "en") == language && pack.userId == owner &&
            pack.userId.matches(Regex("[a-zA-Z0-9-]{1,80}"))) { "La cuenta cambió durante la descarga." }
        val raw = gson.toJson(pack)
        write("offline-${scope(pack.userId, code)}.json", raw)
        // The flags are set only after both files are written, so enabled never points at a
        // missing pack.
        catalog(PublishedCatalog(pack.version, pack.catalog), code)
        check(preferences.edit().putBoolean("enabled.${scope(pack.userId, code)}", true)
            .putBoolean("local.${scope(pack.userId, code)}", true).commit())
        // Returns the size of the JSON as UTF-8 bytes.
        raw.toByteArray().size.toLong()
    }

    suspend fun remove() = withContext(Dispatchers.IO) {
        val id = owner ?: return@withContext
        // Removes only the current language's pack and enabled flag; the local flag and the
        // catalog stay.
        file("offline-${scope(id)}.json").delete()
        check(preferences.edit().remove("enabled.${scope(id)}").commit())
    }

    suspend fun pack(): OfflinePack = withContext(Dispatchers.IO) {
        val id = owner ?: error("Inicia sesión para usar tu descarga.")
        check(enabled(id)) { "Descarga el contenido en tu cuenta antes de usarlo sin conexión." }
        val pack = file("offline-${scope(id)}.json").openRead().bufferedReader().use {
            gson.fromJson(it, OfflinePack::class.java)
        }
        // Checked again after reading, because owner or language may change while the file is
        // being read.
        check(pack.userId == id && owner == id && (pack.language ?: "en") == language)
        pack
    }

    suspend fun worlds() = pack().worlds.map { it.copy(downloaded = true) }

    suspend fun level(id: String, number: Int): GameLevel {
        val pack = pack()
        val world = pack.gameWorlds.firstOrNull { it.id == id } ?: error("Este mundo no está en tu descarga.")
        require(number in 1..world.levels)
        // For level 3, an exact world keeps only difficulty 3, while another world keeps
        // difficulties 0 to 3, since 0 is raised to 1.
        val exact = PuzzleMode.forWorld(id) != null
        // Puzzle worlds and crosswords only use questions of the exact level; others include easier ones too.
        return GameLevel(
            world.id,
            number,
            world.title,
            world.color,
            world.questions.filter { if (exact || it.type == "crossword") it.difficulty == number else it.difficulty.coerceAtLeast(1) <= number }
        )
    }
}
