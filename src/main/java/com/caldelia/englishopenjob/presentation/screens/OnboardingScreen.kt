/*
 * Walks a new learner through two steps: the profile editor, then, only when onJoinLeague is
 * given, a league alias step. The edited profile is held in profile, and whether it is set
 * switches between the steps; Back clears it. The alias is normalized and checked before any join.
 * onComplete runs only after an empty alias or after a join that returned without throwing.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LeagueAlias
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.presentation.components.Page
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** An empty English catalog for previews. */
internal fun previewCatalog() = Catalog(
    emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyMap(),
    LearningLanguage("en", "Inglés", "English", "en-US", "PUBLISHED"),
)

/**
 * First start: the learning profile (name prefilled with [defaultDisplayName], level, goal, profession, minutes and
 * motivation), then, for an account, an optional public alias that joins the league. [onComplete] gets the profile
 * in the account's [theme].
 */
@Composable
fun OnboardingScreen(
    catalog: Catalog,
    onComplete: (Profile) -> Unit,
    defaultDisplayName: String = "",
    theme: String = "forest",
    onJoinLeague: (suspend (String) -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    // Plain remember, unlike alias and aliasError: after the activity is recreated, the flow
    // starts again at the editor while the typed alias survives.
    var profile by remember { mutableStateOf<Profile?>(null) }
    var alias by rememberSaveable { mutableStateOf("") }
    var aliasError by rememberSaveable { mutableStateOf<String?>(null) }
    val chosen = profile
    if (chosen == null || onJoinLeague == null) {
        ProfileEditor(catalog, Profile(name = defaultDisplayName, theme = theme), onboarding = true) { edited ->
            val themed = edited.copy(theme = theme)
            // The account theme is reapplied so the editor cannot change it; with no league step,
            // the profile completes at once.
            if (onJoinLeague == null) onComplete(themed) else profile = themed
        }
        return
    }
    Page("Tu liga", "Compite cada semana con otras personas que aprenden.") {
        // Typing clears any shown error.
        OutlinedTextField(
            alias, { alias = it; aliasError = null }, Modifier.fillMaxWidth(),
            label = { Text("Alias público (opcional)") },
            supportingText = { Text(aliasError ?: LeagueAlias.help) },
            isError = aliasError != null, singleLine = true,
        )
        Button({
            val normalized = LeagueAlias.normalize(alias)
            when {
                // An alias that normalizes to nothing skips the league.
                normalized.isEmpty() -> onComplete(chosen)
                // An invalid alias shows the rule text as the error and stays on this step.
                !LeagueAlias.isValid(normalized) -> aliasError = LeagueAlias.help
                // The league is joined first: a refused join is shown on this step, which stays.
                else -> scope.launch {
                    try {
                        onJoinLeague(normalized)
                        onComplete(chosen)
                    } catch (cancel: CancellationException) {
                        // Cancellation is rethrown so that leaving the screen stops the join
                        // instead of showing it as an error.
                        throw cancel
                    } catch (failure: Exception) {
                        // Any other failure keeps this step open with its message, or with a
                        // generic one when it has none.
                        aliasError = failure.message ?: "No se pudo consultar la liga."
                    }
                }
            }
        }, Modifier.fillMaxWidth()) { Text(if (alias.isBlank()) "Empezar sin liga" else "Unirme y empezar") }
        // Goes back to the editor; the typed alias is kept if the user returns.
        TextButton({ profile = null }) { Text("← Atrás") }
        Text("Puedes cambiarlo más tarde desde Estadísticas.", style = MaterialTheme.typography.bodySmall)
    }
}
