/*
 * Renders the story screen as a list of chapter cards taken from the catalog in the UI state, each
 * with a numbered pill, title, text, a quoted phrase and a start button. Whether a chapter is
 * unlocked comes from the progress map of completed lessons. That one flag sets the pill colours,
 * the lock icon, the button's enabled state and its label. Pressing an unlocked chapter's button
 * hands that chapter's lesson to the view model to start a session.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Page

@Composable
fun StoryScreen(ui: LearningUiState, vm: LearningViewModel) {
    // Nothing is drawn until a catalog is present; with a null catalog the composable returns
    // before calling Page.
    val catalog = ui.catalog ?: return
    val cs = MaterialTheme.colorScheme
    Page("El siguiente paso de Alex", "Una historia que podría ser la tuya.") {
        // List order sets both the chapter number and the unlock chain: with three chapters, the
        // third (index 2) unlocks only when the second chapter's lesson id is a key in the
        // completed map, whatever value that key holds.
        catalog.story.forEachIndexed { index, ch ->
            // A chapter unlocks once the lesson of the previous chapter is completed
            val unlocked = index == 0 || ui.progress.completed.containsKey(catalog.story[index - 1].lesson)
            HomeCard {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Numbers shown are one-based, so index 0 reads as chapter 1; while locked,
                    // the pill uses muted surface-variant colours.
                    HomePill(
                        "CAPÍTULO ${index + 1}",
                        containerColor = if (unlocked) cs.primary else cs.surfaceVariant,
                        contentColor = if (unlocked) cs.onPrimary else cs.onSurfaceVariant,
                    )
                    if (!unlocked) {
                        Icon(
                            Icons.Rounded.Lock,
                            contentDescription = "Bloqueado",
                            modifier = Modifier.size(18.dp),
                            tint = cs.onSurfaceVariant,
                        )
                    }
                }
                Text(ch.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(ch.text, color = cs.onSurfaceVariant)
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = cs.secondaryContainer.copy(alpha = 0.7f),
                    contentColor = cs.onSecondaryContainer,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The phrase is wrapped in typographic curly quotes rather than straight ones.
                    Text(
                        "\u201c${ch.phrase}\u201d",
                        style = MaterialTheme.typography.titleSmall,
                        fontStyle = FontStyle.Italic,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                // The catalog cannot be null here, because the composable returned early
                // otherwise. The chapter's lesson id must match some catalog lesson, since first
                // throws when none does, and only that lesson's id and exercises are passed to the
                // view model.
                Button(
                    onClick = {
                        val lesson = ui.catalog!!.lessons.first { it.id == ch.lesson }
                        vm.requestSession(lesson.id, lesson.exercises)
                    },
                    enabled = unlocked,
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 50.dp),
                ) {
                    // Locked chapters show what to do instead of the start prompt, matching the
                    // disabled state set above.
                    Text(
                        if (unlocked) "Vivir este capítulo" else "Completa el capítulo anterior",
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
