/*
 * Keeps learning progress in a local store and syncs it, per account and language, with an HTTP
 * account service. Writes go to the local ProgressRepository first, bump a generation counter in
 * per-key metadata in SharedPreferences, and start a debounced sync that reads the server copy,
 * asks ProgressSyncRules what to do, and PUTs the local copy with an expected revision and a fresh
 * mutation id. An epoch counter, raised on every account or guest switch, lets in-flight work
 * notice the switch and drop its results. The mutex `lock` guards local data and metadata, while
 * `syncing` allows one sync at a time.
 */
package com.caldelia.englishopenjob.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.caldelia.englishopenjob.domain.model.AccountFailure
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.repository.ConnectivityObserver
import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.domain.repository.LearningSyncState
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.repository.ProgressUpdate
import com.caldelia.englishopenjob.domain.usecase.GuestProgressMerge
import com.caldelia.englishopenjob.domain.usecase.ProgressSyncAction
import com.caldelia.englishopenjob.domain.usecase.ProgressSyncRules
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncedProgressRepository(
  context: Context,
  private val local: ProgressRepository,
  private val api: HttpAccountRepository,
  private val content: DeviceContentStore,
  private val gson: Gson,
  private val connectivity: ConnectivityObserver,
) : ProgressRepository, LearningSync {
  private val preferences = context.applicationContext.getSharedPreferences("learning-sync", Context.MODE_PRIVATE)
  /**
   * A SupervisorJob means one failed child, such as a sync, does not cancel the periodic loop or
   * the connectivity collector.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val lock = Mutex()
  /**
   * Held for a whole sync; sync() only tries it, so a second caller returns at once instead of
   * waiting.
   */
  private val syncing = Mutex()
  @Volatile private var owner: String? = null
  /**
   * Raised by useAccount and useGuest; async work saves it first and drops its results if it has
   * changed.
   */
  @Volatile private var epoch = 0L
  @Volatile private var language = "en"
  private var pending: Job? = null
  private val mutable = MutableStateFlow(LearningSyncState())
  override val syncState: StateFlow<LearningSyncState> = mutable.asStateFlow()
  /**
   * The buffer lets emit, which runs under `lock`, finish without waiting while a slow collector
   * holds up to four updates.
   */
  private val changed = MutableSharedFlow<ProgressUpdate>(extraBufferCapacity = 4)
  override val updates: SharedFlow<ProgressUpdate> = changed.asSharedFlow()

  init {
    scope.launch { connectivity.online.collect(SyncedProgressCollector(this@SyncedProgressRepository)) }
    // Syncs every five minutes; sync() returns at once when no account is set.
    scope.launch { while (isActive) { delay(5 * 60_000); sync() } }
  }

  // English keeps the bare per-account key; other languages get a suffix.
  private fun key(id: String? = owner, code: String = language) =
    "sync.$id${if (code == "en") "" else ".$code"}"

  /**
   * Missing or never-written metadata reads as a default SyncMetadata.
   */
  private fun meta(id: String? = owner, code: String = language) =
    preferences.getString(key(id, code), null)?.let { gson.fromJson(it, SyncMetadata::class.java) } ?: SyncMetadata()

  /**
   * Uses commit(), which writes synchronously, so a failed write throws IllegalStateException
   * rather than going unnoticed.
   */
  private fun meta(value: SyncMetadata, id: String? = owner, code: String = language) =
    check(preferences.edit().putString(key(id, code), gson.toJson(value)).commit())

  private fun status(message: String, conflict: Boolean = false) {
    // Each status update re-reads the content store's flags, so callers that only want to refresh
    // those flags pass the current message back in.
    mutable.value = LearningSyncState(message, content.enabled(), conflict, content.preferLocal())
  }

  override suspend fun useAccount(id: String, language: String): Progress {
    // Validation runs before any state changes: the id must be a positive integer without a
    // leading zero, and the language must look like "es" or "pt-BR".
    require(id.matches(Regex("[1-9][0-9]*"))) { "Cuenta inválida." }
    require(language.matches(Regex("[a-z]{2,3}(-[A-Z]{2})?"))) { "Idioma inválido." }
    lock.withLock {
      epoch += 1
      owner = id
      this@SyncedProgressRepository.language = language
      // Records the language in the account's set, which starts as {"en"}, so flushOtherLanguages
      // can later find it.
      val values = preferences.getStringSet("languages.$id", setOf("en"))!!.toSet() + language
      check(preferences.edit().putStringSet("languages.$id", values).commit())
      content.owner = id
      val loaded = local.useAccount(id, language)
      // The first time an account and language meet, metadata is dirty only if the local copy
      // already has content, so existing progress gets uploaded while an empty copy starts clean.
      if (!preferences.contains(key())) meta(SyncMetadata(dirty = loaded.profile != null || loaded.xp > 0 || loaded.completed.isNotEmpty() || loaded.activeSession != null))
      status("Sincronizando…")
    }
    // Runs after the lock is released, because sync takes `lock` itself and a kotlinx Mutex is not
    // reentrant.
    sync()
    return load()
  }

  override suspend fun load(): Progress = lock.withLock { local.load() }

  override suspend fun save(progress: Progress) = lock.withLock {
    // Each save raises the generation. sync compares it with the generation it sent, to tell
    // whether the upload covered the latest save.
    if (owner != null) meta().let { meta(it.copy(dirty = true, generation = it.generation + 1)) }
    local.save(progress)
    if (owner != null) status("Cambios guardados aquí; pendientes de sincronizar")
  }.also { if (owner != null) schedule() }

  private fun schedule() {
    // Debounce: each save restarts the 15-second timer, so a burst of saves ends in one sync.
    pending?.cancel()
    pending = scope.launch { delay(15_000); sync() }
  }

  override suspend fun useGuest(language: String) = lock.withLock {
    owner = null
    content.owner = null
    this@SyncedProgressRepository.language = language
    // Raising the epoch makes any running sync or import for the previous account drop its
    // results.
    epoch += 1
    pending?.cancel()
    local.useGuest(language).also { status("Invitado: progreso guardado en este dispositivo") }
  }
  override suspend fun guestSnapshot(language: String): Progress? = lock.withLock { local.guestSnapshot(language) }
  override suspend fun unbind() {
    // Falls back to guest mode in the content store's current language.
    useGuest(content.language)
  }

  override suspend fun importGuest(): Progress {
    val opened = epoch
    val canonicalOwner = owner ?: error("Inicia sesión para incorporar el progreso.")
    // Flushes pending changes first, because the merge below needs clean metadata that matches the
    // server.
    sync()
    // Waits for `syncing`, unlike sync(), so no background sync can run between the revision check
    // and the merge.
    syncing.withLock {
      val remote = gson.fromJson(api.getBusiness("/account/progress?language=${this.language}"), RemoteProgress::class.java)
      lock.withLock {
        check(opened == epoch && canonicalOwner == owner) { "La cuenta cambió." }
        val metadata = meta()
        // Merging over unsynced or outdated data could overwrite changes, so the import needs
        // clean metadata whose revision equals the server's.
        check(!metadata.dirty && metadata.revision == remote.revision) { "Resuelve la sincronización pendiente antes de incorporar el progreso invitado." }
        val guest = local.guestSnapshot(this.language) ?: error("No hay progreso invitado en este idioma.")
        check(guest.profile != null || guest.xp > 0 || guest.completed.isNotEmpty()) { "No hay progreso invitado en este idioma." }
        val current = local.load()
        val merged = local.parse(gson.toJson(GuestProgressMerge.merge(current, guest)))
        // Keeps the pre-merge account progress under a per-account, per-language key before
        // anything is overwritten.
        check(preferences.edit().putString("before-guest-import.$canonicalOwner.${this.language}", gson.toJson(current)).commit())
        meta(metadata.copy(dirty = true, generation = metadata.generation + 1))
        local.save(merged)
        changed.emit(ProgressUpdate(canonicalOwner, this.language, merged))
        status("Progreso incorporado aquí; pendiente de sincronizar")
      }
    }
    // Uploads the merged result at once instead of waiting for the debounce.
    sync()
    return lock.withLock {
      check(opened == epoch && canonicalOwner == owner) { "La cuenta o el idioma cambió durante la importación." }
      local.load()
    }
  }

  override suspend fun sync() {
    if (owner == null || !syncing.tryLock()) return
    val opened = epoch
    // The owner may have become null since the first check; the tryLock already succeeded, so it
    // must be released here.
    val canonicalOwner = owner ?: run { syncing.unlock(); return }
    try {
      val remote = gson.fromJson(api.getBusiness("/account/progress?language=$language"), RemoteProgress::class.java)
      val outgoing = lock.withLock {
        // A null result ends the sync early, but the finally block still flushes other languages
        // and unlocks.
        if (opened != epoch || owner == null) return@withLock null
        var metadata = meta()
        val decision = ProgressSyncRules.decide(
          metadata.revision,
          metadata.dirty,
          metadata.generation,
          metadata.inFlightId,
          metadata.inFlightGeneration,
          remote.revision,
          remote.mutationId,
          remote.empty,
        )
        // ProgressSyncRules reports the earlier in-flight mutation as acknowledged, so its
        // revision and dirty flag are adopted and the in-flight id is cleared.
        if (decision.acknowledged) {
          metadata = metadata.copy(revision = decision.revision, dirty = decision.dirty, inFlightId = null).also { meta(it) }
        }
        if (!metadata.dirty) {
          // When the local copy is clean, the server copy replaces it only if it has progress and
          // a different revision.
          if (remote.progress != null && metadata.revision != remote.revision) {
            local.parse(gson.toJson(remote.progress)).also { local.save(it); changed.emit(ProgressUpdate(owner!!, language, it)) }
          }
          meta(metadata.copy(revision = remote.revision))
          status("Progreso sincronizado")
          null
        } else if (decision.action == ProgressSyncAction.CONFLICT) {
          throw AccountFailure("Hay cambios en otro dispositivo. Tu copia local se conserva.", "CONFLICT")
        } else {
          // Takes the server's revision as the base, so the expected revision sent with the PUT
          // matches what was just read.
          meta(metadata.copy(revision = remote.revision))
          Triple(owner!!, local.load(), metadata.generation)
        }
      } ?: return
      val expected = lock.withLock { if (opened == epoch) meta().revision else null } ?: return
      val mutationId = UUID.randomUUID().toString()
      val code = lock.withLock {
        if (opened != epoch) return
        // The mutation id and generation are stored before the PUT, so a later decide call can
        // match them against the server's mutationId even if this response is lost.
        meta(meta().copy(inFlightId = mutationId, inFlightGeneration = outgoing.third))
        language
      }
      val response = api.putBusiness(
        "/account/progress?language=$code",
        mapOf(
          "userId" to outgoing.first,
          "progress" to outgoing.second,
          "expectedRevision" to expected,
          "mutationId" to mutationId,
        ),
      )
      val revision = JsonParser.parseString(response).asJsonObject["revision"].asLong
      lock.withLock {
        if (opened != epoch || outgoing.first != owner) return@withLock
        meta().let {
          // Example: generation 3 is sent, a save during the PUT raises it to 4, so dirty stays
          // true, the status reads pending and another sync is scheduled.
          meta(it.copy(revision = revision, dirty = it.generation != outgoing.third, inFlightId = null))
          status(if (it.generation == outgoing.third) "Progreso sincronizado" else "Cambios pendientes")
          if (it.generation != outgoing.third) schedule()
        }
      }
    } catch (cause: CancellationException) {
      // Cancellation is rethrown so the coroutine really stops instead of showing as a sync error.
      throw cause
    } catch (cause: Exception) {
      // Errors are shown only if the same account session is still active.
      if (opened == epoch) {
        val failure = cause as? AccountFailure
        status(
          when (failure?.code) {
            "CONFLICT" -> "Conflicto: hay cambios en otro dispositivo. Conservamos tu copia local."
            "NETWORK_ERROR" -> "Sin conexión; guardado aquí. Se enviará al volver."
            else -> cause.message ?: "No se pudo sincronizar."
          },
          failure?.code == "CONFLICT",
        )
      }
    } finally {
      // Every exit also pushes the account's other dirty languages.
      try {
        // Runs inside the finally so that `syncing` is released even if the flush throws.
        if (opened == epoch) flushOtherLanguages(canonicalOwner, opened)
      } finally {
        syncing.unlock()
      }
      // If the account changed mid-sync, the new account gets its own sync after the debounce.
      if (opened != epoch && owner != null) schedule()
    }
  }

  private suspend fun flushOtherLanguages(user: String, opened: Long) {
    val languages = preferences.getStringSet("languages.$user", emptySet())!!.toSet()
    languages.forEach { code ->
      if (opened != epoch || owner != user) return
      // The current language is handled by sync() itself.
      if (code == this.language) return@forEach
      var metadata = meta(user, code)
      if (!metadata.dirty) return@forEach
      try {
        val remote = gson.fromJson(api.getBusiness("/account/progress?language=$code"), RemoteProgress::class.java)
        if (opened != epoch) return
        val current = meta(user, code)
        val decision = ProgressSyncRules.decide(current.revision, current.dirty, current.generation, current.inFlightId, current.inFlightGeneration, remote.revision, remote.mutationId, remote.empty)
        // Same acknowledgement handling as in sync, applied to this language's metadata.
        metadata = if (decision.acknowledged) current.copy(revision = decision.revision, dirty = decision.dirty, inFlightId = null).also { meta(it, user, code) } else current
        // Conflicts are left for the user to resolve, when this language is current, through
        // resolve.
        if (!metadata.dirty || decision.action == ProgressSyncAction.CONFLICT) return@forEach
        val progress = local.snapshot(user, code) ?: return@forEach
        val mutationId = UUID.randomUUID().toString()
        // Records the server revision and the in-flight mutation before the PUT, as in sync.
        meta(metadata.copy(revision = remote.revision, inFlightId = mutationId, inFlightGeneration = metadata.generation), user, code)
        val revision = JsonParser.parseString(
          api.putBusiness(
            "/account/progress?language=$code",
            mapOf("userId" to user, "progress" to progress, "expectedRevision" to remote.revision, "mutationId" to mutationId),
          ),
        ).asJsonObject["revision"].asLong
        if (opened != epoch) return
        val latest = meta(user, code)
        // Stays dirty if the generation has moved since the snapshot's metadata was read.
        meta(latest.copy(revision = revision, dirty = latest.generation != metadata.generation, inFlightId = null), user, code)
      } catch (cause: CancellationException) {
        throw cause
      } catch (cause: Exception) {
        // A failing language is skipped; the others are still tried.
      }
    }
  }

  override suspend fun resolve(useCloud: Boolean) {
    val opened = epoch
    val remote = gson.fromJson(api.getBusiness("/account/progress?language=$language"), RemoteProgress::class.java)
    lock.withLock {
      check(opened == epoch && owner != null)
      if (useCloud) {
        val progress = remote.progress ?: error("No hay progreso en el servidor.")
        // Taking the cloud copy resets the metadata to clean at the server revision, dropping any
        // in-flight mutation.
        local.parse(gson.toJson(progress)).also { local.save(it); meta(SyncMetadata(remote.revision)); changed.emit(ProgressUpdate(owner!!, language, it)) }
        status("Progreso recuperado")
      } else meta(meta().copy(revision = remote.revision, dirty = true))
    }
    // Keeping the local copy marks it dirty against the current server revision, so this sync
    // uploads it over the server copy.
    if (!useCloud) sync()
  }

  override suspend fun download(): Long {
    check(owner != null) { "Inicia sesión para descargar tu paquete privado." }
    val opened = epoch
    val pack = gson.fromJson(api.getBusiness("/content/offline?language=$language"), OfflinePack::class.java)
    // The epoch checks abort if the account changes during the download; the status refresh picks
    // up the store's new enabled flag.
    check(opened == epoch); return content.install(pack).also { check(opened == epoch); status(mutable.value.message, mutable.value.conflict) }
  }
  override suspend fun preferLocal(value: Boolean) {
    content.preferLocal(value)
    status(mutable.value.message, mutable.value.conflict)
  }
  override suspend fun removeDownload() {
    content.remove()
    status(mutable.value.message, mutable.value.conflict)
  }
  override suspend fun export() = lock.withLock { local.export() }
  override suspend fun parse(raw: String): Progress = local.parse(raw)
  /**
   * Goes through save, so an import is marked dirty and synced like any edit.
   */
  override suspend fun import(raw: String) = parse(raw).also { save(it) }
  /**
   * Replaces progress with an empty one for the current language and syncs it as a normal save.
   */
  override suspend fun reset() = save(Progress(language = language))
}
