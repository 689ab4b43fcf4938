/*
 * Loads the learning catalog and its matching progress, and switches between them, writing results
 * into a shared LearningStore. Each action launches a coroutine on the given scope. It fetches
 * languages and the catalog from CatalogRepository, rebuilds store.rules from that catalog, and
 * loads guest or account progress before publishing it to state. selectLanguage, retryCatalog and
 * refreshHome all run under store.mutex, so they never overlap one another; load and
 * downloadOffline do not take the lock. Failures become store messages or notifications instead of
 * propagating.
 */
package com.caldelia.englishopenjob.presentation.learning

import com.caldelia.englishopenjob.domain.repository.CatalogRepository
import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.presentation.Screen
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

class CatalogCoordinator(
  private val store: LearningStore,
  private val catalogRepository: CatalogRepository,
  private val repository: ProgressRepository,
  private val sync: LearningSync,
  private val scope: CoroutineScope,
) {
  /**
   * Startup path: it always loads guest progress and uses "en" when the catalog has no language. A
   * failure sets recoveryRequired and a message instead of sending a notification.
   */
  fun load() {
    scope.launch {
      try {
        val languages = catalogRepository.languages()
        val catalog = catalogRepository.load()
        store.rules = LearningRules(catalog)
        store.update { it.copy(catalog = catalog, languages = languages) }
        val progress = repository.useGuest(catalog.language?.code ?: "en")
        // If this check throws, the progress is never published and the catch marks recovery as
        // required.
        validateCatalogReferences(progress, catalog)
        store.update { it.copy(progress = progress, loading = false) }
      } catch (error: Exception) {
        store.update {
          it.copy(
            loading = false,
            message = error.message ?: "No se pudo recuperar el progreso.",
            recoveryRequired = true,
          )
        }
      }
    }
  }

  fun selectLanguage(code: String) {
    // loading is set synchronously before the launch, so a second call made before the coroutine
    // starts is rejected here.
    if (store.current().loading || code == catalogRepository.selectedLanguage()) return
    store.update { it.copy(loading = true) }
    scope.launch {
      store.mutex.withLock {
        try {
          // sync runs before the catalog switch, so if it throws, the selected catalog stays
          // unchanged.
          sync.sync()
          val accountId = store.current().accountId
          val catalog = catalogRepository.selectLanguage(code)
          // The account is read again after selectLanguage suspends. If it changed, require throws
          // IllegalArgumentException with this message, and the catch handles it.
          require(store.current().accountId == accountId) { "La cuenta cambió." }
          store.rules = LearningRules(catalog)
          store.update { it.copy(catalog = catalog) }
          val progress = if (accountId == null) repository.useGuest(code) else repository.useAccount(accountId, code)
          validateCatalogReferences(progress, catalog)
          // With no account signed in, the choice is stored under the key "guest".
          catalogRepository.rememberLanguage(accountId ?: "guest", code)
          store.update {
            it.copy(
              catalog = catalog,
              progress = progress,
              screen = Screen.HOME,
              recoveryRequired = false,
            )
          }
        } catch (error: Exception) {
          // recoveryRequired is set only when the catalog in state already has the requested language,
          // which happens when a failure comes after the catalog was published above but before
          // its progress was loaded.
          store.update { it.copy(recoveryRequired = (it.catalog?.language?.code ?: "en") == code) }
          store.notify(error.message ?: "No se pudo cambiar el idioma.")
        } finally {
          // This runs on success and on failure, so the guard at the top of the method cannot stay
          // stuck.
          store.update { it.copy(loading = false) }
        }
      }
    }
  }

  fun retryCatalog() {
    if (store.current().loading) return
    // The binding version and account are captured at call time, before waiting for the mutex. A
    // change made while the coroutine waits or fetches therefore causes the result to be
    // discarded.
    val version = store.bindingVersion
    val accountId = store.current().accountId
    store.update { it.copy(loading = true, message = null) }
    scope.launch {
      store.mutex.withLock {
        try {
          val languages = catalogRepository.languages()
          val catalog = catalogRepository.load()
          // Discard the result if the account binding changed meanwhile.
          if (version != store.bindingVersion || accountId != store.current().accountId) return@withLock
          val languageCode = catalog.language?.code ?: "en"
          val progress = if (accountId == null) {
            repository.useGuest(languageCode)
          } else {
            repository.useAccount(accountId, languageCode)
          }
          validateCatalogReferences(progress, catalog)
          // Unlike load, rules and catalog are replaced only after progress passes validation, so
          // a failed retry leaves the previous catalog state in place.
          store.rules = LearningRules(catalog)
          store.update {
            it.copy(
              catalog = catalog,
              languages = languages,
              progress = progress,
              message = null,
              recoveryRequired = false,
            )
          }
        } catch (error: CancellationException) {
          // Cancellation is rethrown so that a cancelled scope is not reported to the user as a
          // load error.
          throw error
        } catch (error: Exception) {
          store.notify(error.message ?: "No se pudo cargar el catálogo.")
        } finally {
          // The finally block also runs after the early return@withLock discard, so loading is
          // cleared on every path.
          store.update { it.copy(loading = false) }
        }
      }
    }
  }

  /**
   * There is no loading guard or loading flag here. onFinished is called inside the lock whether
   * the refresh succeeds, fails or is discarded.
   */
  fun refreshHome(onFinished: (() -> Unit)? = null) {
    val version = store.bindingVersion
    val accountId = store.current().accountId
    scope.launch {
      store.mutex.withLock {
        try {
          val languages = catalogRepository.languages()
          val catalog = catalogRepository.load()
          // Discard the result if the account binding changed meanwhile.
          if (version != store.bindingVersion || accountId != store.current().accountId) return@withLock
          val languageCode = catalog.language?.code ?: "en"
          val progress = if (accountId == null) {
            repository.useGuest(languageCode)
          } else {
            repository.useAccount(accountId, languageCode)
          }
          validateCatalogReferences(progress, catalog)
          store.rules = LearningRules(catalog)
          store.update {
            it.copy(
              catalog = catalog,
              languages = languages,
              progress = progress,
              recoveryRequired = false,
            )
          }
        } catch (error: CancellationException) {
          throw error
        } catch (error: Exception) {
          store.notify(error.message ?: "No se pudo actualizar.")
        } finally {
          onFinished?.invoke()
        }
      }
    }
  }

  fun downloadOffline() {
    // A non-null transferMessage doubles as the in-progress flag, so repeated calls during a
    // download return immediately.
    if (store.current().transferMessage != null) return
    store.update { it.copy(transferMessage = "Descargando lecciones para usarlas sin conexión…") }
    scope.launch {
      try {
        val byteCount = sync.download()
        val languages = catalogRepository.languages()
        val catalog = catalogRepository.load()
        store.rules = LearningRules(catalog)
        // Only the catalog and languages are refreshed; progress is not reloaded after the
        // download.
        store.update { it.copy(catalog = catalog, languages = languages) }
        // The byte count is shown in KB divided by 1024; for example, 2048 bytes is reported as "2
        // KB".
        store.notify("Descarga lista: ${byteCount / 1024} KB en este dispositivo.")
      } catch (error: Exception) {
        store.notify(error.message ?: "No se pudo descargar.")
      } finally {
        store.update { it.copy(transferMessage = null) }
      }
    }
  }
}
