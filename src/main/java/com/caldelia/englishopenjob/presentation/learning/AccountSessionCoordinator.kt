/*
 * Keeps the shared LearningStore pointed at either an account's progress or the guest progress,
 * and loads catalog and progress from the repositories in coroutines launched on the given scope.
 * Each public call makes its quick checks and store updates on the calling thread before
 * launching. The repository work then runs inside store.mutex, so work from bind, unbind and
 * import runs one call at a time. Bind and unbind raise bindingVersion before launching. Each
 * coroutine compares its captured version after suspending calls, so work that a newer call has
 * replaced returns without writing results.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.repository.CatalogRepository
import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.presentation.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/** Switches the learning state between an account's profile and the guest profile. */
internal class AccountSessionCoordinator(
    private val store: LearningStore,
    private val catalogRepository: CatalogRepository,
    private val repository: ProgressRepository,
    private val sync: LearningSync,
    private val scope: CoroutineScope,
) {
    fun bindAccount(id: String) {
        // Skipped while already bound to this id with no other owner requested, before a catalog
        // exists, or while loading.
        if ((store.current().accountId == id && store.desiredOwner == id) || store.current().catalog == null || store.current().loading) return
        store.desiredOwner = id
        // Raising the version marks any queued or running bind or unbind as stale. For example,
        // bind("a") captures 4 and a later bind("b") makes it 5, so the coroutine for "a" sees 4
        // != 5 and returns at its next check.
        store.bindingVersion += 1
        val version = store.bindingVersion
        // Busy is set at once. A stale coroutine returns without clearing it and leaves that to
        // the newer one.
        store.update { it.copy(busy = true) }
        scope.launch {
            store.mutex.withLock {
                try {
                    // A newer bind or unbind makes this one stale.
                    if (version != store.bindingVersion || store.desiredOwner != id) return@withLock
                    val language = catalogRepository.preferredLanguage(id)
                    // The loaded catalog is reused when the repository's selected language already
                    // matches the account's preferred language. Otherwise that language is
                    // selected and its catalog loaded.
                    val catalog = if (catalogRepository.selectedLanguage() == language) checkNotNull(store.current().catalog)
                    else catalogRepository.selectLanguage(language)
                    // Rules and catalog are replaced before the next staleness check, so a
                    // replaced bind can still leave its language's catalog in the store.
                    store.rules = LearningRules(catalog)
                    store.update { it.copy(catalog = catalog) }
                    if (version != store.bindingVersion || store.desiredOwner != id) return@withLock
                    val progress = repository.useAccount(id, language)
                    validateCatalogReferences(progress, checkNotNull(store.current().catalog))
                    if (version != store.bindingVersion || store.desiredOwner != id) return@withLock
                    val guest = repository.guestSnapshot(language)
                    store.update {
                        // guestAvailable is true only when a guest snapshot exists and has a
                        // profile, positive xp or completed items. Pending session and result are
                        // cleared and the screen returns to HOME.
                        it.copy(accountId = id, guestAvailable = guest != null && (guest.profile != null || guest.xp > 0 || guest.completed.isNotEmpty()), progress = progress, screen = Screen.HOME, busy = false, recoveryRequired = false, pendingSession = null, result = null)
                    }
                } catch (error: Exception) {
                    // A failure still records the account id and asks for recovery. Only the
                    // current version writes it, so errors from stale binds are dropped.
                    if (version == store.bindingVersion) store.update { it.copy(accountId = id, busy = false, recoveryRequired = true, message = error.message) }
                }
            }
        }
    }

    fun unbindAccount() {
        // Nothing to do when no account is bound or requested.
        if (store.current().accountId == null && store.desiredOwner == null) return
        store.desiredOwner = null
        store.bindingVersion += 1
        val version = store.bindingVersion
        store.update { it.copy(busy = true) }
        scope.launch {
            store.mutex.withLock {
                try {
                    // Falls back to "en" when the catalog has no language. Only the version is
                    // checked, because a null desiredOwner is exactly what unbinding requested.
                    val progress = repository.useGuest(store.current().catalog?.language?.code ?: "en")
                    if (version != store.bindingVersion) return@withLock
                    validateCatalogReferences(progress, checkNotNull(store.current().catalog))
                    store.update { it.copy(progress = progress, screen = Screen.HOME, busy = false, accountId = null, guestAvailable = false, recoveryRequired = false, pendingSession = null, result = null) }
                } catch (error: Exception) {
                    if (version == store.bindingVersion) store.update { it.copy(accountId = null, busy = false, recoveryRequired = true, message = error.message) }
                }
            }
        }
    }

    /**
     * Import does not raise the version. It captures version, account and language so that a bind
     * or unbind issued meanwhile makes it throw before importing, or discard its result
     * afterwards.
     */
    fun importGuestProgress() {
        // A non-null transferMessage means an import is running, so a second request returns here.
        if (store.current().accountId == null || store.current().transferMessage != null) return
        val expected = store.current().accountId
        val version = store.bindingVersion
        val language = store.current().catalog?.language?.code ?: "en"
        store.update { it.copy(transferMessage = "Incorporando tu progreso invitado…") }
        scope.launch {
            store.mutex.withLock {
                try {
                    if (version != store.bindingVersion || expected != store.desiredOwner || expected != store.current().accountId) {
                        throw IllegalStateException("La cuenta cambió.")
                    }
                    val current = store.current().catalog ?: throw IllegalStateException("Carga el idioma primero.")
                    val languageCode = current.language?.code ?: "en"
                    if (languageCode != language) throw IllegalStateException("El idioma cambió.")
                    // The guest snapshot is checked against the current catalog first, so invalid
                    // references throw before sync.importGuest runs.
                    repository.guestSnapshot(language)?.let { validateCatalogReferences(it, current) }
                    val progress = sync.importGuest()
                    // A change during the import drops the result without any notification.
                    if (version != store.bindingVersion || expected != store.desiredOwner || expected != store.current().accountId || (store.current().catalog?.language?.code ?: "en") != language) return@withLock
                    store.update { it.copy(progress = progress, message = "Progreso incorporado. La copia del invitado permanece aquí.") }
                } catch (error: Exception) {
                    if (version == store.bindingVersion) store.notify(error.message ?: "No se pudo incorporar el progreso.")
                } finally {
                    // Runs on every path, including stale returns, which lets a new import start.
                    store.update { it.copy(transferMessage = null) }
                }
            }
        }
    }

}
