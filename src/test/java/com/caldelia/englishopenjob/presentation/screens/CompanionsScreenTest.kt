/*
 * Each test writes a chosen Progress for a guest into LocalProgressRepository before
 * LearningViewModel is created, so the model loads that progress. It then renders CompanionsScreen
 * and checks which pets are shown, unlocked and chosen. show has to run first in every test
 * because it sets learning and the content, and it waits for loading to end so the buttons reflect
 * the seeded coins, XP and bonds.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.caldelia.englishopenjob.AppContainer
import com.caldelia.englishopenjob.data.LocalBackend
import com.caldelia.englishopenjob.data.idleUntil
import com.caldelia.englishopenjob.data.LocalProgressRepository
import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The companions screen's jobs, through CompanionsScreen with the app's LearningViewModel and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompanionsScreenTest {
    @get:Rule val backend = LocalBackend()
    @get:Rule val compose = createComposeRule()
    private lateinit var learning: LearningViewModel

    private fun show(progress: Progress) {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // useGuest("en") selects the guest store the model reads. Saving here, before the model
        // exists, is what makes it start from this progress.
        runBlocking { LocalProgressRepository(context, Gson()).run { useGuest("en"); save(progress) } }
        learning = AppContainer(context).viewModelFactory.create(LearningViewModel::class.java)
        compose.setContent {
            val ui by learning.state.collectAsState()
            CompanionsScreen(ui, learning, RewardedCoinAction("🎬"))
        }
        compose.idleUntil { !learning.state.value.loading }
    }

    /**
     * Scrolls first because items can sit below the visible area. onNodeWithText fails if the text
     * matches no node or several nodes.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun aCoinPetIsUnlockedSelectedAndListedAmongTheUnlockedOnes() {
        show(Progress(coins = 100))
        // Two taps are needed: the pet card's priced button, then the dialog's plain "Desbloquear"
        // to confirm. 100 − 60 leaves 40.
        click("Desbloquear · 60 monedas")
        compose.onNodeWithText("Desbloquear").performClick()
        compose.idleUntil { learning.state.value.progress.coins == 40 }
        click("Elegir Bip Bop")
        // Choosing the pet stores the robot's id as the profile's companion.
        compose.idleUntil { learning.state.value.progress.profile?.companion == LearningPets.robot.id }
        compose.onNodeWithText("✓ Mascota activa en la app").assertExists()
        // 40 coins are too few for the 90-coin octopus.
        compose.onNodeWithText("Desbloquear · 90 monedas").performScrollTo().assertIsNotEnabled()
        // The unlocked filter lists Nova and hides the locked Ocho.
        click("Desbloqueadas")
        compose.onNodeWithText("Elegir Nova").assertExists()
        compose.onNodeWithText("Ocho").assertDoesNotExist()
    }

    @Test fun theEvolutionModalShowsTheLevelFromXpAndBond() {
        show(Progress(xp = 320, petBonds = mapOf(LearningPets.nova.id to 10)))
        click("🌟 Ver Evoluciones y Nivel 🚀")
        // 320 / 50 + 1 + 10 / 3 = level 10, the Juvenil stage.
        compose.onNodeWithText("Nova · Juvenil").assertExists()
        compose.onNodeWithText("Nivel 10 · 320 XP · vínculo 10").assertExists()
        // The next level counts XP alone: the bond's share is not XP to earn.
        compose.onNodeWithText("Próximo nivel: 350 XP").assertExists()
        compose.onNodeWithText("Cerrar").performClick()
        compose.onNodeWithText("Nova · Juvenil").assertDoesNotExist()
        // The same 320 XP reach the dragon's 250-XP goal.
        compose.onNodeWithText("Elegir Chispa").performScrollTo().assertExists()
    }

    @Test fun theMascotQuizAnswersWithThePetsLineAndMovesOn() {
        show(Progress())
        // With no companion chosen, the feedback uses Nova's lines: wrongLine after a miss,
        // matched as a substring, and correctLine after a hit.
        click("Yes, I am.")
        click("Comprobar respuesta")
        compose.onNodeWithText("Todavía no. ${LearningPets.nova.wrongLine}", substring = true).assertExists()
        click("Siguiente pregunta →")
        click("Could you repeat that, please?")
        click("Comprobar respuesta")
        compose.onNodeWithText("¡Sí, acertaste! ${LearningPets.nova.correctLine}").assertExists()
    }
}
