/*
 * Shows jobs and interview help for the learner's profession and level. SuggestedJobScreen only
 * turns app state into plain values and callbacks. It resolves the profile, language and
 * profession names, and maps listen, translate, rehearse and path to voice or navigation calls.
 * SuggestedJobContent draws two tabs from those values alone and holds only the selected tab, so
 * it runs with its defaults and no view model.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.repository.VoiceController
import com.caldelia.englishopenjob.domain.usecase.SuggestedJobs
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.Page

/** Puestos sugeridos para el perfil, con frases para escuchar y consejos de entrevista. */
@Composable
fun SuggestedJobScreen(ui: LearningUiState, vm: LearningViewModel, voice: VoiceController) {
    // Keyed on voice; the returned VoiceDisposable runs when the screen leaves or the voice
    // changes.
    DisposableEffect(voice) { VoiceDisposable(voice) }
    // Without a saved profile, the default Profile() is used so the page still draws.
    val profile = ui.progress.profile ?: Profile()
    // The language name falls back to inglés, and the profession falls back to its raw id when the
    // catalog is not loaded or lacks it; the path button selects the job track when a profile
    // exists and opens the path screen otherwise.
    SuggestedJobContent(
        profile,
        ui.catalog?.language?.name ?: "inglés",
        ui.catalog?.professions?.find { it.id == profile.profession }?.name ?: profile.profession,
        onListen = { voice.speak(it) },
        onTranslate = { vm.navigate(Screen.TRANSLATE) },
        onRehearse = { vm.navigate(Screen.TALK) },
        onOpenPath = { if (ui.progress.profile != null) vm.selectTrack("job") else vm.navigate(Screen.PATH) },
    )
}

/**
 * Stateless apart from the tab: every action goes through a callback that does nothing by default.
 */
@Composable
internal fun SuggestedJobContent(
    profile: Profile,
    languageName: String,
    professionName: String,
    onListen: (String) -> Unit = {},
    onTranslate: () -> Unit = {},
    onRehearse: () -> Unit = {},
    onOpenPath: () -> Unit = {},
) {
    // 0 is the positions tab and 1 the interview tab; saved, so a configuration change keeps it.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val clipboard = LocalClipboardManager.current
    Page("Empleos para ti", "$professionName · nivel ${profile.level}") {
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Puestos") })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Entrevista") })
        }
        if (tab == 0) {
            // Jobs are picked from the profession, the level and the language name.
            SuggestedJobs.forProfile(profile.profession, profile.level, languageName).forEach { job ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(job.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(job.setting, style = MaterialTheme.typography.bodySmall)
                        Text(job.matchReason)
                        Text(job.languageNeed, style = MaterialTheme.typography.labelMedium)
                        // Each phrase is a pair with the English text first and the Spanish
                        // second.
                        job.phrases.forEach { (english, spanish) ->
                            Row {
                                Column(Modifier.weight(1f)) {
                                    Text(english, fontWeight = FontWeight.SemiBold)
                                    Text(spanish, style = MaterialTheme.typography.bodySmall)
                                }
                                // Only the English side is spoken.
                                TextButton(onClick = { onListen(english) }) { Text("\ud83d\udd0a") }
                            }
                        }
                        job.responseHints.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Speaks all of the job's English phrases as one utterance, joined by
                            // spaces.
                            OutlinedButton(onClick = { onListen(job.phrases.joinToString(" ") { it.first }) }) {
                                Text("\ud83d\udd0a Escuchar", fontWeight = FontWeight.SemiBold)
                            }
                            // Copies only the English phrases, one per line.
                            OutlinedButton(onClick = {
                                clipboard.setText(AnnotatedString(job.phrases.joinToString("\n") { it.first }))
                            }) { Text("\ud83d\udccb Copiar") }
                        }
                    }
                }
            }
        } else {
            // Tips depend only on the profession.
            SuggestedJobs.tipsFor(profile.profession).forEach { Text("• $it") }
            Button(onClick = onTranslate, modifier = Modifier.fillMaxWidth()) {
                Text("\ud83c\udf10 Traducir entrevista en vivo", fontWeight = FontWeight.SemiBold)
            }
            Button(onClick = onRehearse, modifier = Modifier.fillMaxWidth()) {
                Text("\ud83c\udfa4 Ensayar una entrevista", fontWeight = FontWeight.SemiBold)
            }
            // The caller decides whether this opens the job track or the path screen.
            OutlinedButton(onClick = onOpenPath, modifier = Modifier.fillMaxWidth()) {
                Text("Abrir el recorrido de entrevistas")
            }
        }
    }
}
