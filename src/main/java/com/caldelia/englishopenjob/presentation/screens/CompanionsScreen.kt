package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.domain.model.calculatePetEvolution
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.Panel
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction
import com.caldelia.englishopenjob.presentation.components.RewardedCoinButton

/**
 * The companions gallery: the active pet with its evolution and quiz, then each pet with its art,
 * active first and unlocked before locked; unlocked pets can be made active, coin pets are unlocked
 * after a confirmation and XP pets at their goal.
 */
@Composable
fun CompanionsScreen(ui: LearningUiState, model: LearningViewModel, action: RewardedCoinAction?) {
    val progress = ui.progress
    val active = LearningPets.byId(progress.profile?.companion)
    val bond = progress.petBonds[active.id] ?: 0
    val unlocked = LearningPets.all.map { it.id }.filter { RewardEconomy.petUnlocked(progress, it) }.toSet<String?>()
    var confirm by remember { mutableStateOf<LearningPet?>(null) }
    var evolution by remember { mutableStateOf(false) }
    var onlyUnlocked by remember { mutableStateOf(false) }
    Page("Mascotas", "${progress.coins} monedas") {
        RewardedCoinButton(action)
        Panel {
            PetArt(active, Modifier.size(120.dp).align(Alignment.CenterHorizontally), stage = calculatePetEvolution(active, progress.xp, bond).currentStage)
            Text(active.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Button(onClick = { evolution = true }) { Text("🌟 Ver Evoluciones y Nivel 🚀", fontWeight = FontWeight.Bold) }
        }
        MascotQuiz(active)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(!onlyUnlocked, { onlyUnlocked = false }, label = { Text("Todas") })
            FilterChip(onlyUnlocked, { onlyUnlocked = true }, label = { Text("Desbloqueadas") })
        }
        val pets = LearningPets.all.sortedWith(UnlockedTiebreakComparator(ActivePetComparator(active), unlocked))
        for (pet in pets.filter { !onlyUnlocked || it.id in unlocked }) {
            val price = RewardEconomy.petCoinPrices[pet.id]
            Panel {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    PetArt(pet, Modifier.size(64.dp), interactive = false, animated = false)
                    Column {
                        Text(pet.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        Text("${pet.species} · ${pet.personality}", style = MaterialTheme.typography.bodySmall)
                    }
                }
                when {
                    pet.id == active.id -> Text("✓ Mascota activa en la app", fontWeight = FontWeight.Bold)
                    pet.id in unlocked -> OutlinedButton(onClick = { model.selectCompanion(pet.id) }) { Text("Elegir ${pet.name}") }
                    price != null -> Button(onClick = { confirm = pet }, enabled = progress.coins >= price) {
                        Text("Desbloquear · $price monedas")
                    }
                    else -> Text("Se desbloquea con ${RewardEconomy.petXpGoals[pet.id]} XP (tienes ${progress.xp}).", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    if (evolution) PetEvolutionPreviewModal(active, progress.xp, bond) { evolution = false }
    confirm?.let { pet ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            confirmButton = {
                TextButton(onClick = {
                    confirm = null
                    model.unlockCompanion(pet.id)
                }) { Text("Desbloquear") }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("Cancelar") } },
            title = { Text(pet.name) },
        )
    }
}
