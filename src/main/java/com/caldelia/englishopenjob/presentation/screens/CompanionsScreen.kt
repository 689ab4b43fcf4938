package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.Panel
import com.caldelia.englishopenjob.presentation.components.RewardedCoinAction

/**
 * The companions gallery: each pet with its art; unlocked pets can be made active, coin pets are
 * unlocked after a confirmation.
 */
@Composable
fun CompanionsScreen(ui: LearningUiState, model: LearningViewModel, action: RewardedCoinAction?) {
    val progress = ui.progress
    val active = progress.profile?.companion
    var confirm by remember { mutableStateOf<LearningPet?>(null) }
    Page("Mascotas", "${progress.coins} monedas") {
        for (pet in LearningPets.all) {
            val unlocked = RewardEconomy.petUnlocked(progress, pet.id)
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
                    pet.id == active -> Text("✓ Mascota activa en la app", fontWeight = FontWeight.Bold)
                    unlocked -> OutlinedButton(onClick = { model.selectCompanion(pet.id) }) { Text("Elegir ${pet.name}") }
                    price != null -> Button(onClick = { confirm = pet }, enabled = progress.coins >= price) {
                        Text("Desbloquear · $price monedas")
                    }
                    else -> Text("Se desbloquea con tu experiencia.", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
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
