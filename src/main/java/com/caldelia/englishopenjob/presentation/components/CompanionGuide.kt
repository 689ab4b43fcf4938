package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.LearningPet
import com.caldelia.englishopenjob.domain.model.LearningPets
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * The pet's tip on each screen. Expanded, it speaks the tip with an "Ocultar guía" button; folded,
 * it is only the pet at the top end, and a tap on it opens the guide again.
 */
@Composable
fun CompanionGuide(
    pet: LearningPet,
    screen: Screen,
    expanded: Boolean = true,
    onToggle: (Boolean) -> Unit = {}
) {
    if (!expanded) {
        Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.End) {
            CompanionArtwork(
                pet,
                // The guide takes the tap itself, with the artwork's tap reaction off: Nova's reaction would take it first.
                Modifier.size(48.dp).semantics { contentDescription = "Mostrar la guía de ${pet.name}" }.clickable { onToggle(true) },
                animated = false,
                reactToTap = false,
            )
        }
        return
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalAlignment = Alignment.End) {
        CompanionSpeech(pet, pet.tip, CompanionMood.HAPPY)
        TextButton({ onToggle(false) }, content = CompanionGuideComposableSingletons.hideGuideLabel)
    }
}

/**
 * The pet beside a speech bubble holding text, with a button under it when actionLabel is given.
 * Without the pet (showPet false) the bubble keeps its place; animated false stills the pet.
 */
@Composable
fun CompanionSpeech(
    pet: LearningPet,
    text: String,
    mood: CompanionMood,
    actionLabel: String? = null,
    enabled: Boolean = true,
    onAction: () -> Unit = {},
    animated: Boolean = true,
    showPet: Boolean = true
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (showPet) {
            CompanionArtwork(pet, Modifier.size(72.dp), animated = animated, mood = mood, animateMood = animated)
        } else {
            Spacer(Modifier.size(72.dp, 0.dp))
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Surface(
                shape = RoundedCornerShape(4.dp, 20.dp, 20.dp, 20.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
            ) {
                Text(text, Modifier.padding(14.dp), style = MaterialTheme.typography.bodyLarge)
            }
            if (actionLabel != null) {
                Button(onAction, Modifier.fillMaxWidth(), enabled = enabled, shape = RoundedCornerShape(16.dp)) {
                    Text(actionLabel)
                }
            }
        }
    }
}

/** The pet the previews show. */
internal fun previewPet(): LearningPet = LearningPets.nova

@Preview(showBackground = true)
@Composable
private fun CompanionGuidePreview() {
    EnglishOpenJobTheme(content = CompanionGuideComposableSingletons.storeGuide)
}

@Preview(showBackground = true)
@Composable
private fun CompanionSpeechPreview() {
    EnglishOpenJobTheme(content = CompanionGuideComposableSingletons.speechBubbles)
}
