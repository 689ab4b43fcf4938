package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.domain.model.PetStageLevel
import com.caldelia.englishopenjob.domain.model.calculatePetEvolution

/**
 * The pet's level and stage from its XP and bond, then every evolution stage drawn at its size with
 * the level that reaches it and its bonus; the current stage is in bold.
 */
@Composable
fun PetEvolutionPreviewModal(pet: LearningPet, totalXp: Int, bond: Int, onDismiss: () -> Unit) {
    val info = calculatePetEvolution(pet, totalXp, bond)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cerrar") } },
        title = { Text("${pet.name} · ${info.currentStage.stageName}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Nivel ${info.currentLevel} · ${info.xp} XP · vínculo ${info.bond}")
                Text("Próximo nivel: ${info.nextLevelXp} XP", style = MaterialTheme.typography.bodySmall)
                for (stage in PetStageLevel.entries) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        PetArt(pet, Modifier.size(48.dp).scale(stage.scale), stage = stage, interactive = false, animated = false)
                        Column {
                            Text(
                                "${stage.stageName} · nivel ${stage.minLevel}",
                                fontWeight = if (stage == info.currentStage) FontWeight.Bold else FontWeight.Normal
                            )
                            Text(stage.statBonus, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    )
}
