/*
 * Renders the review screen from the current learning state. It counts the exercises the view
 * model's rules mark as due, and lists the ones they mark as errors, narrowed by a category picked
 * on screen. The due count and the filtered error list are recomputed from ui.progress on every
 * recomposition, so they follow progress changes without any extra state. Two buttons pass control
 * back to the view model: one reviews the due items, and the other practises the errors in the
 * chosen category.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Choice
import com.caldelia.englishopenjob.presentation.components.Page

@Composable
fun ReviewScreen(ui: LearningUiState, vm: LearningViewModel) {
    val colors = MaterialTheme.colorScheme
    var category by remember { mutableStateOf("Todo") }
    val due = vm.rules.due(ui.progress)
    val errors = vm.rules.errors(ui.progress).filter { category == "Todo" || it.category == category }
    Page("Repasa tus errores", "Las expresiones difíciles vuelven antes; las dominadas esperan más.") {
        HomeCard {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(64.dp),
                    shape = RoundedCornerShape(18.dp),
                    color = colors.primaryContainer
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // This counts the due items, not the filtered errors, so the category
                        // picker does not change it.
                        Text(
                            "${due.size}",
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.ExtraBold,
                            color = colors.onPrimaryContainer
                        )
                    }
                }
                Column(Modifier.weight(1f)) {
                    Text(
                        "Expresiones programadas",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        if (due.isEmpty()) "¡Estás al día con tus repasos!" else "Listas para reforzar en tu memoria.",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Calls review with true and no category. The button is disabled when nothing is due,
            // so an empty list of due items cannot be passed on.
            Button(
                { vm.review(true) },
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
                enabled = due.isNotEmpty(),
                shape = RoundedCornerShape(16.dp)
            ) {
                Text("Repasar programadas", fontWeight = FontWeight.ExtraBold)
            }
        }
        Choice(
            "Qué quieres reforzar",
            category,
            listOf("Todo", "Vocabulario", "Gramática", "Listening", "Pronunciación").map { it to it }) { category = it }
        FilledTonalButton(
            { vm.review(false, category) },
            Modifier
                .fillMaxWidth()
                .heightIn(min = 50.dp),
            enabled = errors.isNotEmpty(),
            shape = RoundedCornerShape(16.dp)
        ) { Text("Practicar mis errores · ${errors.size}", fontWeight = FontWeight.Bold) }
        // The placeholder appears whenever the filter leaves nothing, including when errors exist
        // only in other categories.
        if (errors.isEmpty()) {
            HomeCard {
                Text(
                    "Cuando una expresión cueste trabajo, aparecerá aquí para que puedas dominarla.",
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // Draws one card per filtered error, in the order rules.errors returned them, because
        // filter keeps that order.
        errors.forEach { exercise ->
            HomeCard {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            exercise.en,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            exercise.es,
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // Keeps a gap between the text column, which takes the remaining width through
                    // weight, and the category pill.
                    Spacer(Modifier.width(8.dp))
                    HomePill(exercise.category, colors.secondaryContainer, colors.onSecondaryContainer)
                }
            }
        }
    }
}
