/*
 * Builds one shared object graph for the app. A single Gson, content store, encrypted session
 * store and guest registration feed the HTTP account repository, and nearly every other
 * dependency, including ads, referrals, league, push, catalog, progress and the view models, talks
 * to the server through that account. The error reporter and the push logout hook are attached to
 * the account in the init block after construction. The four factories build their view models
 * only when asked, and each rejects any other class.
 */
package com.caldelia.englishopenjob

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.caldelia.englishopenjob.data.AndroidConnectivityObserver
import com.caldelia.englishopenjob.data.ClientErrorReporter
import com.caldelia.englishopenjob.data.DeviceContentStore
import com.caldelia.englishopenjob.data.EncryptedSessionStore
import com.caldelia.englishopenjob.data.EnglishOpenJobAds
import com.caldelia.englishopenjob.data.GuestRegistration
import com.caldelia.englishopenjob.data.HttpAccountRepository
import com.caldelia.englishopenjob.data.HttpConversationProvider
import com.caldelia.englishopenjob.data.HttpGameRepository
import com.caldelia.englishopenjob.data.HttpLeagueRepository
import com.caldelia.englishopenjob.data.LocalProgressRepository
import com.caldelia.englishopenjob.data.ReferralsRepository
import com.caldelia.englishopenjob.data.RemoteCatalogRepository
import com.caldelia.englishopenjob.data.SyncedProgressRepository
import com.caldelia.englishopenjob.data.UnavailableAdvertising
import com.caldelia.englishopenjob.data.UnavailableSubscriptions
import com.caldelia.englishopenjob.notifications.data.HttpNotificationsRepository
import com.caldelia.englishopenjob.notifications.data.PushClient
import com.caldelia.englishopenjob.notifications.presentation.NotificationsViewModel
import com.caldelia.englishopenjob.presentation.AccountViewModel
import com.caldelia.englishopenjob.presentation.GameViewModel
import com.caldelia.englishopenjob.presentation.LearningViewModel

import java.util.concurrent.CancellationException

import org.json.JSONObject

class AppContainer(context: Context) {
    private val gson = Gson()
    private val content = DeviceContentStore(context, gson)
    private val sessionStore = EncryptedSessionStore(context)
    private val guestRegistration = GuestRegistration(context)
    /**
     * The guest token is passed as a function reference, so the account reads whatever token guest
     * registration has cached at the moment of each call rather than a value fixed at
     * construction.
     */
    internal val account =
        HttpAccountRepository(
            authBaseUrl = "https://api.appmaker.example/login",
            apiBaseUrl = "https://app.appmaker.example/api",
            paymentsBaseUrl = "https://api.appmaker.example/pagos/api",
            store = sessionStore,
            gson = gson,
            offlineContent = content,
            cachedGuestToken = guestRegistration::cachedToken,
        )

    internal val ads: EnglishOpenJobAds = EnglishOpenJobAds(account, guestRegistration)
    val referrals: ReferralsRepository = ReferralsRepository(context, account)
    val league: HttpLeagueRepository = HttpLeagueRepository(account, gson)
    /**
     * Push receives the session reader and the account's request function as references, so it
     * always sees the current stored session.
     */
    val push: PushClient = PushClient(context, sessionStore::read, account::pushRequest)

    /**
     * Identity and access are read from the account each time a report is sent, so reports follow
     * login and logout.
     */
    private val errors =
        ClientErrorReporter(
            baseUrl = "https://api.appmaker.example/errores",
            identity = account::diagnosticIdentity,
            access = account::diagnosticAccess,
            // A debug build reports as not production.
            production = false,
            release = "1.0.4",
        )

    /**
     * Kotlin runs this after the initializers above it, so errors and push already exist here. The
     * account is built without them and only gets its diagnostics sink and pre-logout push cleanup
     * at this point.
     */
    init {
        account.diagnostics = errors::capture
        account.beforeLogout = { push.logout() }
    }

    val connectivity: AndroidConnectivityObserver = AndroidConnectivityObserver(context)

    private val catalog = RemoteCatalogRepository(account, content, gson)
    /**
     * Progress is given its own AndroidConnectivityObserver instance, not the connectivity
     * property above.
     */
    private val progress =
        SyncedProgressRepository(
            context = context,
            local = LocalProgressRepository(context, gson),
            api = account,
            content = content,
            gson = gson,
            connectivity = AndroidConnectivityObserver(context),
        )

    val gameViewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // The cast is sound only because the require below has already checked the requested
            // class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // It passes when the requested class is GameViewModel or one of its supertypes. A
                // request for LearningViewModel through this factory throws
                // IllegalArgumentException.
                require(modelClass.isAssignableFrom(GameViewModel::class.java))
                // Each created view model gets a new game repository but shares the container's
                // catalog.
                return GameViewModel(HttpGameRepository(account, gson, content), catalog) as T
            }
        }

    val notificationsViewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                require(modelClass.isAssignableFrom(NotificationsViewModel::class.java))
                // The repository sends requests through the account and reads incoming messages
                // from the shared push client.
                return NotificationsViewModel(
                    HttpNotificationsRepository(
                        request = account::pushRequest,
                        incoming = push.messages,
                    ),
                ) as T
            }
        }

    /**
     * It returns null when no profile is stored. It also returns null when the profile is not
     * valid JSON or has no "id" string, because getString throws in both cases and runCatching
     * turns that into null.
     */
    fun pushUser(): String? {
        val profile = sessionStore.readProfile() ?: return null
        return runCatching { JSONObject(profile).getString("id") }.getOrNull()
    }

    suspend fun submitSuggestion(
        id: String,
        occurredAt: String,
        message: String,
    ): Boolean = errors.suggest(id, occurredAt, message)

    /**
     * A failed registration is reported rather than thrown, so callers never see it. Cancellation
     * is rethrown so the calling coroutine still stops.
     */
    suspend fun registerGuest() {
        try {
            guestRegistration.register()
        } catch (cause: CancellationException) {
            throw cause
        } catch (exception: Exception) {
            errors.capture(exception)
        }
    }

    suspend fun announcements(): JSONObject = account.announcements()

    val accountViewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                require(modelClass.isAssignableFrom(AccountViewModel::class.java))
                return AccountViewModel(account) as T
            }
        }

    /**
     * Subscriptions and advertising are the unavailable implementations, and every created view
     * model gets a new conversation provider.
     */
    val viewModelFactory: ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>): T {
                require(modelClass.isAssignableFrom(LearningViewModel::class.java))
                // The same progress instance serves as both repository and sync.
                return LearningViewModel(
                    catalogRepository = catalog,
                    repository = progress,
                    conversationProvider = HttpConversationProvider(account, gson, guestRegistration),
                    subscriptions = UnavailableSubscriptions(),
                    advertising = UnavailableAdvertising(),
                    sync = progress,
                ) as T
            }
        }
}
