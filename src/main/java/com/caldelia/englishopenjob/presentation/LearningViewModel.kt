/*
 * Gives the screens one state flow and one set of actions by forwarding each call to a
 * coordinator, and every coordinator works on the same LearningStore. The store is built first and
 * passed to every coordinator, so they all read and write one shared state. The ProgressWriter is
 * shared by the learning, wallet and profile coordinators. On construction the class starts
 * collecting sync status and remote progress in viewModelScope, then asks the catalog coordinator
 * to load. Work launched in viewModelScope is cancelled when the ViewModel is cleared.
 */
package com.caldelia.englishopenjob.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caldelia.englishopenjob.domain.game.GameReward
import com.caldelia.englishopenjob.domain.game.GameRun
import com.caldelia.englishopenjob.domain.model.AdCoinBalance
import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Scenario
import com.caldelia.englishopenjob.domain.repository.AdvertisingProvider
import com.caldelia.englishopenjob.domain.repository.CatalogRepository
import com.caldelia.englishopenjob.domain.repository.ConversationProvider
import com.caldelia.englishopenjob.domain.repository.LearningSync
import com.caldelia.englishopenjob.domain.repository.ProgressRepository
import com.caldelia.englishopenjob.domain.repository.SubscriptionProvider
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.learning.AccountSessionCoordinator
import com.caldelia.englishopenjob.presentation.learning.BackupCoordinator
import com.caldelia.englishopenjob.presentation.learning.CatalogCoordinator
import com.caldelia.englishopenjob.presentation.learning.ConversationCoordinator
import com.caldelia.englishopenjob.presentation.learning.LearningFlowCoordinator
import com.caldelia.englishopenjob.presentation.learning.LearningStore
import com.caldelia.englishopenjob.presentation.learning.MonetizationCoordinator
import com.caldelia.englishopenjob.presentation.learning.ProfileCoordinator
import com.caldelia.englishopenjob.presentation.learning.ProgressWriter
import com.caldelia.englishopenjob.presentation.learning.SyncCoordinator
import com.caldelia.englishopenjob.presentation.learning.WalletCoordinator
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The constructor parameters are not kept as properties, so they are reached only through the
 * coordinators built below and the init block.
 */
class LearningViewModel(
    catalogRepository: CatalogRepository,
    repository: ProgressRepository,
    conversationProvider: ConversationProvider,
    subscriptions: SubscriptionProvider,
    advertising: AdvertisingProvider,
    sync: LearningSync
) : ViewModel() {

    /**
     * Property initializers run top to bottom, so the store and the writer must stay above the
     * coordinators that receive them.
     */
    internal val store = LearningStore()
    /**
     * This one writer instance is passed to the learning, wallet and profile coordinators.
     */
    private val writer = ProgressWriter(store, repository, viewModelScope)
    private val catalog = CatalogCoordinator(store, catalogRepository, repository, sync, viewModelScope)
    private val account = AccountSessionCoordinator(store, catalogRepository, repository, sync, viewModelScope)
    private val learning = LearningFlowCoordinator(store, repository, sync, viewModelScope, writer)
    private val conversation = ConversationCoordinator(store, repository, conversationProvider, viewModelScope)
    private val wallet = WalletCoordinator(store, repository, viewModelScope, writer)
    /**
     * ProfileCoordinator gets no repository or coroutine scope of its own, only the store and the
     * shared writer.
     */
    private val profile = ProfileCoordinator(store, writer)
    private val backup = BackupCoordinator(store, repository, catalogRepository, viewModelScope)
    private val syncCoordinator = SyncCoordinator(store, sync, viewModelScope)
    private val monetization = MonetizationCoordinator(store, subscriptions, advertising, viewModelScope)
    /**
     * This is the store's own flow, exposed through the read-only StateFlow type.
     */
    val state: StateFlow<LearningUiState> = store.state
    /**
     * The getter reads store.rules on every access instead of keeping a copy.
     */
    val rules: LearningRules get() = store.rules

    init {
        // Each sync status value is copied into the sync field of the state.
        viewModelScope.launch { sync.syncState.collect { value -> store.update { it.copy(sync = value) } } }
        // Remote progress is applied only for the active account and language.
        viewModelScope.launch { sync.updates.collect { update ->
            val current = store.current()
            // With no catalog loaded the language counts as "en". For example, account "a1" with
            // no catalog accepts an update for ("a1", "en") but drops one for ("a1", "es").
            if (current.accountId == update.userId && (current.catalog?.language?.code ?: "en") == update.language) {
                // The incoming progress replaces the current progress as a whole and is not merged
                // with it.
                store.update { state -> state.copy(progress = update.progress) }
            }
        } }
        // Both collectors run in their own launched coroutines and never return while collecting,
        // so load is reached without waiting on them.
        catalog.load()
    }

    fun selectLanguage(code: String) = catalog.selectLanguage(code)
    /**
     * Navigation changes only the screen field and involves no coordinator.
     */
    fun navigate(screen: Screen) = store.update { it.copy(screen = screen) }
    fun bindAccount(id: String) = account.bindAccount(id)
    fun unbindAccount() = account.unbindAccount()
    fun importGuestProgress() = account.importGuestProgress()
    fun synchronize() = syncCoordinator.synchronize()
    fun downloadOffline() = catalog.downloadOffline()
    fun preferLocal(value: Boolean) = syncCoordinator.preferLocal(value)
    fun removeOffline() = syncCoordinator.removeOffline()
    fun resolveSync(useCloud: Boolean) = syncCoordinator.resolveSync(useCloud)
    fun retryCatalog() = catalog.retryCatalog()
    fun refreshHome(onFinished: (() -> Unit)? = null) = catalog.refreshHome(onFinished)
    /**
     * Setting message to null removes the current message from the state.
     */
    fun dismissMessage() = store.update { it.copy(message = null) }
    fun notify(message: String) = store.notify(message)
    /**
     * The this qualifier is needed because the parameter named profile hides the coordinator
     * property.
     */
    fun saveProfile(profile: Profile) = this.profile.saveProfile(profile)
    /**
     * No parameter hides the name here, so profile refers to the coordinator.
     */
    fun setTheme(theme: String) = profile.setTheme(theme)
    fun selectCompanion(id: String) = profile.selectCompanion(id)
    fun unlockCompanion(id: String) = wallet.unlockCompanion(id)
    fun selectTrack(track: String) = profile.selectTrack(track)
    /**
     * The mode defaults to "lesson" when the caller gives none.
     */
    fun requestSession(id: String, exercises: List<Exercise>, mode: String = "lesson") = learning.requestSession(id, exercises, mode)
    fun confirmSession(accepted: Boolean) = learning.confirmSession(accepted)
    fun startLesson(lesson: Lesson) = learning.startLesson(lesson)
    fun answer(answer: String) = learning.answer(answer)
    fun nextExercise() = learning.nextExercise()
    fun challenge() = learning.challenge()
    fun placement() = learning.placement()
    fun review(due: Boolean, category: String = "Todo") = learning.review(due, category)
    /**
     * These spend calls suspend and pass back the wallet coordinator's Boolean, so callers must
     * run them in a coroutine and wait for the result.
     */
    suspend fun spendGameCoins(world: String, daily: Boolean): Boolean = wallet.spendGameCoins(world, daily)
    suspend fun spendReviveCoins(runId: String): Boolean = wallet.spendReviveCoins(runId)
    suspend fun spendHintCoins(runId: String, amount: Int): Boolean = wallet.spendHintCoins(runId, amount)
    suspend fun spendGameEntry(world: String, daily: Boolean, bonusLives: Int): Boolean = wallet.spendGameEntry(world, daily, bonusLives)
    /**
     * The default owner is read from the current state at each call, so it follows whichever
     * account is bound at that moment.
     */
    suspend fun syncVerifiedAdCoins(balance: AdCoinBalance, owner: String? = store.current().accountId): Int? = wallet.syncVerifiedAdCoins(balance, owner)
    fun claim() = wallet.claim()
    /**
     * The reward is handed to onReady instead of being returned from this call.
     */
    fun completeGame(run: GameRun, onReady: (GameReward) -> Unit) = wallet.completeGame(run, onReady)
    fun badge() = wallet.badge()
    fun purchase(itemId: String) = wallet.purchase(itemId)
    fun unlockTool(tool: RewardEconomy.PracticeTool) = wallet.unlockTool(tool)
    fun beginConversation(scenario: Scenario, coached: Boolean = false) = conversation.beginConversation(scenario, coached)
    fun continueGuidedConversation() = conversation.continueGuided()
    /**
     * This call suspends, so callers must run it in a coroutine.
     */
    suspend fun coachAvailable(): Boolean = conversation.coachAvailable()
    fun closeConversation() = conversation.closeConversation()
    fun dismissInterviewSuggestion() = conversation.dismissInterviewSuggestion()
    fun startInterview() = conversation.startInterview()
    fun startCvInterview(cvText: String) = conversation.startCvInterview(cvText)
    fun sendMessage(answer: String) = conversation.sendMessage(answer)
    /**
     * The exported text is handed to onReady instead of being returned.
     */
    fun export(onReady: (String) -> Unit) = backup.export(onReady)
    fun import(raw: String) = backup.import(raw)
    fun reset() = backup.reset()
    fun premium() = monetization.premium()
    fun ads() = monetization.ads()
}
