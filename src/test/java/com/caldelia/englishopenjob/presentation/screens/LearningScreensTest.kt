/*
 * Drives the learning screens end to end on Robolectric against a local backend rule, with the
 * view model's state flow read both by the composed screens and by the assertions. Each click or
 * direct view model call is followed by a wait on that state, because results only appear after
 * the main looper runs. The lesson helper answers the first exercise wrong and every later one
 * right. So most tests start from a finished lesson holding one missed card, then check rewards,
 * review dates, quests, story, store, course choice, stats or the privacy link.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.domain.model.Exercise
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Session
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.time.Clock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The plain Application set in Config keeps the app's own application class from starting, so the
 * view model is wired up by hand in start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LearningScreensTest {
    /**
     * Order 0 makes the backend the outer rule: it is up before the activity and content are
     * created, and it outlives them at teardown.
     */
    @get:Rule(order = 0) val backend = LocalBackend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var vm: LearningViewModel

    /** LearningViewModel from AppContainer's factory, shown through the screens the app switches between. */
    @Before fun start() {
        vm = AppContainer(ApplicationProvider.getApplicationContext()).viewModelFactory.create(LearningViewModel::class.java)
        compose.setContent { Screens(vm) }
        // The catalog load is awaited before the profile is saved, and the profile before the test
        // body runs. Screens draws nothing until both exist, so every test begins on a drawn home
        // screen.
        until { vm.state.value.catalog != null }
        vm.saveProfile(Profile(name = "Ana"))
        vm.navigate(Screen.HOME)
        until { vm.state.value.progress.profile != null }
    }

    /**
     * Any screen without its own branch, home included, falls through to HomeScreen, and nothing
     * at all is composed while the catalog or the profile is missing.
     */
    @Composable private fun Screens(vm: LearningViewModel) {
        val ui by vm.state.collectAsState()
        if (ui.catalog == null || ui.progress.profile == null) return
        when (ui.screen) {
            // SilentVoice keeps the lesson screen from speaking or recording under Robolectric.
            Screen.LESSON -> LessonScreen(ui, vm, SilentVoice)
            Screen.RESULTS -> ResultsScreen(ui, vm)
            Screen.REVIEW -> ReviewScreen(ui, vm)
            Screen.STORY -> StoryScreen(ui, vm)
            Screen.PATH -> PathScreen(ui, vm)
            Screen.STORE -> StoreScreen(ui, vm)
            // The league slot is filled with a fixed label that the stats test looks for.
            Screen.STATS -> StatsScreen(ui) { Text("Liga semanal") }
            Screen.PRIVACY -> PrivacyScreen()
            // Only the theme callback reaches the view model; the other profile arguments are
            // empty lambdas and false.
            Screen.PROFILE -> ProfileScreen(ui, vm, {}, {}, {}, false, vm::setTheme)
            else -> HomeScreen(ui, vm)
        }
    }

    /** Runs the main looper, where the view model's work resumes, until the condition holds. */
    private fun until(condition: () -> Boolean) {
        idleUntil(10_000, condition)
        // Waiting for Compose to go idle afterwards lets it recompose from the new state before
        // the next node lookup.
        compose.waitForIdle()
    }

    /**
     * Clicks the first enabled, clickable node whose text equals the given text, scrolling it into
     * view first. Disabled nodes with the same text are skipped.
     */
    private fun click(text: String) =
        compose.onAllNodes(hasText(text) and hasClickAction() and isEnabled()).onFirst().performScrollTo().performClick()

    /** Answers the exercise on screen through its controls, rightly or not, and checks it. */
    private fun answer(right: Boolean) {
        val ui = vm.state.value
        val session = ui.progress.activeSession!!
        // The current exercise is the session's id at its index. The rules' expected answer drives
        // both the right input and the choice of a wrong one.
        val exercise = ui.catalog!!.exercises.getValue(session.exerciseIds[session.index])
        val expected = vm.rules.expected(exercise)
        when (exercise.type) {
            "match" -> {
                // A match exercise uses the first three exercises of its lesson as pairs. A wrong
                // try first links the English of pair 0 to the Spanish of pair 1, then joins every
                // pair properly, and the feedback must still come out wrong.
                val pairs = ui.catalog!!.lessons.first { l -> l.exercises.any { it.id == exercise.id } }.exercises.take(3)
                if (!right) { click(pairs[0].en); click(pairs[1].es) }
                pairs.forEach { click(it.en); click(it.es) }
            }
            "complete-dialogue", "review", "fill", "order", "translate" ->
                (if (right) expected.split(" ") else listOf(exercise.options.flatMap { it.split(" ") }.first { it !in expected.split(" ") })).forEach(::click)
            "pronunciation", "interview", "conversation" ->
                compose.onNode(hasSetTextAction()).performTextInput(if (right) expected else "no lo sé")
            else -> {
                // Error exercises are answered from two built options, the sentence with its last
                // word doubled and the sentence itself. For example, "She works here" gives "She
                // works here here" and "She works here". Other types use the exercise's own
                // options.
                val options = if (exercise.type == "error") listOf(exercise.en + " " + exercise.en.substringAfterLast(' '), exercise.en) else exercise.options
                click(if (right) expected else options.first { it != expected })
            }
        }
        click("Comprobar")
        // Feedback only arrives once the main looper runs, so it is awaited before its correctness
        // is asserted.
        until { vm.state.value.progress.activeSession?.feedback != null }
        assertEquals(right, vm.state.value.progress.activeSession!!.feedback!!.correct)
        // Continuar leads either to the next index or off the lesson screen, and finishLesson
        // waits for one of the two.
        click("Continuar →")
    }

    /**
     * Plays a lesson from home to its end and returns how many answers were right. The first
     * answer is wrong and every later one right, so six answered exercises return 5.
     */
    private fun finishLesson(): Int {
        click("Empezar lección")
        until { vm.state.value.screen == Screen.LESSON }
        var correct = 0
        var first = true
        while (vm.state.value.screen == Screen.LESSON) {
            val index = vm.state.value.progress.activeSession!!.index
            answer(!first).also { if (!first) correct++ }
            first = false
            // Without this wait the loop would read the same index again and answer that exercise
            // twice.
            until { vm.state.value.screen != Screen.LESSON || vm.state.value.progress.activeSession!!.index != index }
        }
        return correct
    }

    @Test fun aLessonStartedFromHomeEndsWithTheRulesRewards() {
        val correct = finishLesson()
        until { vm.state.value.screen == Screen.RESULTS }
        compose.waitForIdle()
        // First completion, not perfect: 3 XP a right answer plus 25, and 5 coins for the day's first session.
        compose.onNodeWithText("+${correct * 3 + 25} XP").assertExists()
        compose.onNodeWithText("+5").assertExists()
        // With 5 right answers the expected texts are "+40 XP" and "5 de 6 respuestas correctas".
        compose.onNodeWithText("$correct de ${correct + 1} respuestas correctas").assertExists()
    }

    @Test fun afterALessonHomeStartsTheNextWithoutAskingToReplaceIt() {
        finishLesson()
        click("Seguir aprendiendo (volver al inicio)")
        until { vm.state.value.screen == Screen.HOME }
        // The next lesson is computed on home before starting, from progress that already includes
        // the finished lesson.
        val next = vm.rules.next(vm.state.value.progress)
        click("Empezar lección")
        until { vm.state.value.screen == Screen.LESSON }
        // A null pendingSession means no prompt to replace a session was raised.
        assertEquals(null to next.id, vm.state.value.pendingSession to vm.state.value.progress.activeSession!!.lessonId)
    }

    @Test fun theDailyQuestsOfAFinishedLessonAreClaimedFromHome() {
        finishLesson()
        until { vm.state.value.screen == Screen.RESULTS }
        click("Seguir aprendiendo (volver al inicio)")
        until { vm.state.value.screen == Screen.HOME }
        val before = vm.state.value.progress
        // Owed coins are the sum over today's quests that are completed but not yet claimed.
        val owed = RewardEconomy.quests(before, 10, vm.rules.today()).filter { it.completed && !it.claimed }.sumOf { it.coins }
        click("Reclamar recompensas")
        // The test waits for any change in coins, then requires the exact owed sum.
        until { vm.state.value.progress.coins != before.coins }
        assertEquals(before.coins + owed, vm.state.value.progress.coins)
    }

    /** Starts the session a button asks for; a finished lesson holds none, so nothing asks to replace it. */
    private fun startSession(button: String, mode: String): Session {
        click(button)
        // Waiting on the mode as well as the screen makes sure the session read back is the one
        // this button started.
        until { vm.state.value.screen == Screen.LESSON && vm.state.value.progress.activeSession?.mode == mode }
        return vm.state.value.progress.activeSession!!
    }

    @Test fun theMissedCardIsReviewedFromHome() {
        finishLesson()
        vm.navigate(Screen.HOME)
        click("Empezar repaso")
        until { vm.state.value.screen == Screen.REVIEW }
        // Right after the lesson no card is due yet; the missed one waits under "mis errores".
        val due = vm.rules.errors(vm.state.value.progress).map { it.id }
        assertEquals(1, due.size)
        // The button label carries the error count, here 1.
        val session = startSession("Practicar mis errores · 1", "review")
        assertEquals(due, session.exerciseIds)
    }

    @Test fun aDueCardIsReviewedOnceItsDateComes() {
        finishLesson()
        val missed = vm.rules.errors(vm.state.value.progress).single().id
        // A missed card is due again ten minutes on: the rules' clock is moved eleven minutes ahead.
        vm.store.rules = LearningRules(vm.state.value.catalog!!, Clock.offset(Clock.systemDefaultZone(), Duration.ofMinutes(11)))
        // The view model's store now holds the shifted rules, so the review screen treats the
        // missed card as due.
        vm.navigate(Screen.REVIEW)
        assertEquals(listOf(missed), startSession("Repasar programadas", "review").exerciseIds)
        answer(right = true)
        until { vm.state.value.screen == Screen.RESULTS }
        val card = vm.state.value.progress.cards.getValue(missed)
        assertEquals(1 to true, card.streak to card.lastCorrect)
        assertEquals(emptyList<Exercise>(), vm.rules.due(vm.state.value.progress))
    }

    @Test fun theFirstStoryChapterOpensItsLessonAndTheNextWaits() {
        click("Creación textual")
        until { vm.state.value.screen == Screen.STORY }
        // Only the first chapter is open: the next chapter's button is disabled and shows the hint
        // to finish the previous one.
        compose.onAllNodes(hasText("Completa el capítulo anterior")).onFirst().assertIsNotEnabled()
        click("Vivir este capítulo")
        until { vm.state.value.screen == Screen.LESSON }
        // The session must hold the exercises of the lesson named by the first story chapter, in
        // the same order.
        val lesson = vm.state.value.catalog!!.lessons.first { it.id == vm.state.value.catalog!!.story.first().lesson }
        assertEquals(lesson.exercises.map { it.id }, vm.state.value.progress.activeSession!!.exerciseIds)
    }
    @Test fun aStoreItemIsBoughtWithCoinsAndRefusedWithoutThem() {
        // The coins come from a restored backup, through the app's own import.
        vm.import(Gson().toJson(vm.state.value.progress.copy(coins = 70)))
        until { vm.state.value.progress.coins == 70 }
        vm.navigate(Screen.STORE)
        // Locates a buy button by the cost text shown inside it.
        fun buyButton(cost: Int) = compose.onAllNodes(hasClickAction() and hasAnyDescendant(hasText("$cost"))).onFirst().performScrollTo()
        buyButton(60).performClick()
        // Buying the 60-coin item, badge_spark, leaves 70 - 60 = 10 coins.
        until { vm.state.value.progress.coins == 10 }
        assertTrue("badge_spark" in vm.state.value.progress.inventory)
        compose.onNodeWithText("✓ Comprado").assertExists()
        // The life pack costs 30: its button is off, and the rules refuse it too.
        buyButton(30).assertIsNotEnabled()
        // The shortfall shown is 30 - 10 = 20 coins.
        compose.onNodeWithText("Te faltan 20 monedas").assertExists()
        // Calling purchase directly goes past the disabled button, and the refusal must leave the
        // 10 coins untouched.
        vm.purchase("life_pack")
        until { vm.state.value.message != null }
        assertEquals("No tienes suficientes monedas." to 10, vm.state.value.message to vm.state.value.progress.coins)
    }

    @Test fun theCoursePickedOnTheProfileIsTheOneTheViewModelHolds() {
        // The backend stand-in publishes English alone; French is published here as a copy of it.
        val french = JsonParser.parseString("""{"code":"fr","name":"Francés","nativeName":"Français","speechTag":"fr-FR","stage":"starter"}""")
        val content = backend.server.content
        content.getAsJsonArray("languages").add(french)
        // The French entry is a deep copy of the English catalog with only its language object
        // replaced, so both courses share the same content.
        content.getAsJsonObject("catalogs").add("fr", content.getAsJsonObject("catalogs")["en"].deepCopy().also { it.asJsonObject.getAsJsonObject("catalog").add("language", french) })
        vm.refreshHome()
        until { vm.state.value.languages.size == 2 }
        vm.navigate(Screen.PROFILE)
        click("Inglés · English")
        click("Francés · Français")
        // The test waits until the French catalog is in place and no load is running before
        // reading the progress language.
        until { vm.state.value.catalog?.language?.code == "fr" && !vm.state.value.loading }
        assertEquals("fr", vm.state.value.progress.language)
    }

    @Test fun theStatsShowTheTotalsTheDaysHistoryAndTheLeagueSlot() {
        finishLesson()
        vm.navigate(Screen.STATS)
        compose.waitForIdle()
        val progress = vm.state.value.progress
        // Today's history entry is keyed by the rules' date string, which the stats screen also
        // shows.
        val today = progress.days.getValue(vm.rules.today())
        // A value counts as shown when its text node has a sibling carrying the label.
        fun shown(value: Int, label: String) = compose.onAllNodes(hasText("$value") and hasAnySibling(hasText(label))).onFirst().assertExists()
        shown(progress.coins, "monedas")
        shown(progress.xp, "Aprendizaje")
        compose.onNodeWithText(vm.rules.today()).assertExists()
        shown(today.exercises, "ejercicios")
        compose.onNodeWithText("Liga semanal").assertExists()
    }

    @Test fun aPrivacyLinkOpensItsPage() {
        vm.navigate(Screen.PRIVACY)
        click("Privacidad y contacto →")
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://app.example/privacy.html", opened.action to opened.dataString)
    }
}

/**
 * Makes no sound and records nothing: speak and playback report false, and every other call
 * returns at once.
 */
private object SilentVoice : VoiceController {
    override fun speak(text: String, slow: Boolean) = false
    override fun stop() = Unit
    override fun playback() = false
    override fun record(onLimit: () -> Unit) = Unit
    override fun stopRecording() = Unit
    override fun release() = Unit
}
