/*
 * Builds the profile area of the app in Compose: a header with level, streak and coins, appearance
 * and language pickers, an editable learning-preferences form, account and pet shortcuts, progress
 * and achievement summaries, and data backup actions. ProfileScreen reads the streak from the view
 * model's rules and passes it, with the view model's methods as callbacks, into
 * ProfileScreenContent, which lays out the panels from top to bottom. The panels only read the
 * LearningUiState they are given; every change goes back out through callbacks. The reset callback
 * runs only after a confirmation dialog kept in local state, and ProfileEditor holds its own draft
 * of the profile until the user saves.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.ManageAccounts
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Timeline
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.Work
import androidx.compose.material.icons.rounded.WorkOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Catalog
import com.caldelia.englishopenjob.domain.model.LearningLanguage
import com.caldelia.englishopenjob.domain.model.Profession
import com.caldelia.englishopenjob.domain.model.Profile
import com.caldelia.englishopenjob.domain.model.Progress
import com.caldelia.englishopenjob.domain.model.Track
import com.caldelia.englishopenjob.domain.model.selectedPet
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.Choice
import com.caldelia.englishopenjob.presentation.components.ChoiceGlyph
import com.caldelia.englishopenjob.presentation.components.LearningIcon
import com.caldelia.englishopenjob.presentation.components.LearningSymbol
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.Panel
import com.caldelia.englishopenjob.presentation.theme.AppearancePicker
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Coin price of the "spark" badge; ProgressPanel uses it both to enable the redeem button and to
 * work out how many coins are still missing.
 */
private const val BADGE_COST = 60
/**
 * Width of one level in XP as used locally for the progress bar and the "points to next level"
 * text; it is not read from RewardEconomy.
 */
private const val XP_PER_LEVEL = 250

/**
 * Daily minute choices; ProfileEditor turns each into a string key, so a stored value outside this
 * list falls back to 5.
 */
val MINUTE_OPTIONS = listOf(5, 10, 15, 20)
/**
 * Each motivation serves as both option key and label, so the saved profile stores this Spanish
 * text itself.
 */
val MOTIVATIONS = listOf("Conseguir trabajo", "Mejorar mi trabajo", "Viajar", "Estudiar", "Hablar con personas", "Interés personal")
/**
 * Keys are digit strings that ProfileEditor parses back to Int with toIntOrNull when it builds the
 * profile.
 */
val LEVEL_OPTIONS = listOf("0" to "Desde cero", "1" to "Conozco palabras y saludos", "2" to "Formo frases sencillas")

@Composable
fun ProfileEditor(catalog: Catalog, initial: Profile, onboarding: Boolean, onSave: (Profile) -> Unit) {
    // Used to close the keyboard both from the IME Done action and before a save.
    val focusManager = LocalFocusManager.current
    // Rebuilt only when a different catalog arrives; an empty catalog list leaves hasOptions false
    // and disables the save button.
    val trackOptions = remember(catalog) { catalog.tracks.map { it.id to it.name } }
    val professionOptions = remember(catalog) { catalog.professions.map { it.id to it.name } }
    val minuteOptions = remember { MINUTE_OPTIONS.map { it.toString() to "$it minutos" } }
    val motivationOptions = remember { MOTIVATIONS.map { it to it } }
    // Set on the first save tap, so the name error only shows after the user has tried to save,
    // not while the field is still untouched.
    var attempted by rememberSaveable { mutableStateOf(false) }
    // Stays true after the first save in this composition, which lets the confirmation text
    // reappear whenever the draft matches the profile again.
    var saved by rememberSaveable { mutableStateOf(false) }
    // These fields use rememberSaveable without keys, so they survive recreation but are not
    // reseeded when a new initial profile arrives; after a save, initial catches up with the draft
    // instead.
    var name by rememberSaveable { mutableStateOf(initial.name) }
    var level by rememberSaveable { mutableStateOf(initial.level.toString()) }
    // A stored id that is missing from the catalog is replaced by the first option, e.g. track
    // "old" with options [job] becomes "job".
    var track by rememberSaveable { mutableStateOf(initial.track.orFirstOf(trackOptions)) }
    var profession by rememberSaveable { mutableStateOf(initial.profession.orFirstOf(professionOptions)) }
    // Minutes go through a string key to match the option list; 12 is not an option, so it becomes
    // "5".
    var minutes by rememberSaveable { mutableStateOf(initial.minutes.toString().orFirstOf(minuteOptions)) }
    var motivation by rememberSaveable { mutableStateOf(initial.motivation.orFirstOf(motivationOptions)) }
    // Checked on the untrimmed text, so a name of only spaces counts as blank.
    val nameError = attempted && name.isBlank()
    // Built on every recomposition from the current draft; unparsable level or minutes strings
    // keep the initial values rather than failing.
    val candidate = initial.copy(
        name = name.trim(),
        level = level.toIntOrNull() ?: initial.level,
        track = track,
        profession = profession,
        minutes = minutes.toIntOrNull() ?: initial.minutes,
        motivation = motivation
    )
    // Structural comparison of the copied profile; since the name is trimmed first, adding
    // trailing spaces alone does not count as a change.
    val changed = candidate != initial
    val hasOptions = trackOptions.isNotEmpty() && professionOptions.isNotEmpty()
    Panel {
        ProfileSectionTitle(if (onboarding) "Hagamos tuyo el camino" else "Preferencias de aprendizaje", Icons.Rounded.School)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it.take(60) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Tu nombre") },
            supportingText = { if (nameError) Text("Escribe tu nombre para crear el recorrido.") },
            isError = nameError,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true
        )
        Choice("Tu nivel de inglés", level, LEVEL_OPTIONS, { ChoiceGlyph(Icons.Rounded.School) }) { level = it }
        Choice("Tu objetivo", track, trackOptions, { ChoiceGlyph(Icons.Rounded.Flag) }) { track = it }
        Choice("Tu profesión", profession, professionOptions, { ChoiceGlyph(Icons.Rounded.Work) }) { profession = it }
        Choice("Minutos al día", minutes, minuteOptions, { ChoiceGlyph(Icons.Rounded.Schedule) }) { minutes = it }
        Choice("Tu motivación", motivation, motivationOptions, { ChoiceGlyph(Icons.Rounded.Favorite) }) { motivation = it }
        if (!hasOptions) Text("Aún no hay recorridos disponibles. Inténtalo de nuevo en unos momentos.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        // Onboarding always allows saving so a new user can submit the default choices; in
        // settings the button stays disabled until something differs from the stored profile.
        Button(
            onClick = {
                focusManager.clearFocus()
                attempted = true
                if (name.isNotBlank()) {
                    // Marked before onSave so the confirmation can show as soon as the parent
                    // hands back a profile equal to the draft.
                    saved = true
                    onSave(candidate)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = hasOptions && (onboarding || changed)
        ) { Text(if (onboarding) "Crear mi recorrido →" else "Guardar preferencias") }
        // Confirmation is announced politely once the saved values match the current profile.
        if (!onboarding && saved && !changed) Text("Preferencias guardadas ✓", modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
fun ProfileScreen(
    ui: LearningUiState,
    model: LearningViewModel,
    onExport: () -> Unit,
    onRestoreBackup: () -> Unit,
    onFinished: () -> Unit,
    loading: Boolean,
    onChangeTheme: (String) -> Unit,
    localMode: Boolean = false
) {
    // The streak is only asked for once both a profile and a catalog exist; otherwise the screen
    // shows a streak of 0.
    val streak = if (ui.progress.profile != null && ui.catalog != null) model.rules.streak(ui.progress) else 0
    // Arguments are positional: onRestoreBackup becomes onImport, onFinished becomes onLogout,
    // loading becomes logoutBusy and localMode becomes guest.
    ProfileScreenContent(
        ui, streak, model::selectLanguage, model::navigate, model::saveProfile, onChangeTheme, model::badge, model::reset,
        onExport, onRestoreBackup, onFinished, loading, localMode
    )
}

@Composable
fun ProfileScreenContent(
    ui: LearningUiState,
    streak: Int,
    onSelectLanguage: (String) -> Unit,
    onNavigate: (Screen) -> Unit,
    onSaveProfile: (Profile) -> Unit,
    onChangeTheme: (String) -> Unit,
    onBadge: () -> Unit,
    onReset: () -> Unit,
    onExport: () -> Unit,
    onImport: () -> Unit,
    onLogout: () -> Unit,
    logoutBusy: Boolean,
    guest: Boolean = false
) {
    // Plain remember, so a pending reset confirmation is not restored after the activity is
    // recreated.
    var confirmReset by remember { mutableStateOf(false) }
    val progress = ui.progress
    val catalog = ui.catalog
    Page("Mi perfil") {
        ProfileOverview(progress, streak, guest)
        // The appearance panel appears only when a profile exists; the picker is disabled while
        // logout is in progress.
        progress.profile?.let { profile ->
            Panel {
                ProfileSectionTitle("Apariencia", Icons.Rounded.Palette)
                AppearancePicker(profile.theme, !logoutBusy, onChangeTheme)
            }
        }
        LanguagePicker(ui, onSelectLanguage)
        if (catalog != null) {
            // Without a stored profile the editor starts from a default named "Usuario", so saving
            // from here creates a profile.
            ProfileEditor(catalog, progress.profile ?: Profile(name = "Usuario"), false, onSaveProfile)
        } else {
            Panel { Text("Cargando tus preferencias…") }
        }
        // Falls back to "Nova" when there is no profile or selectedPet returns null.
        val petName = progress.profile?.let(::selectedPet)?.name ?: "Nova"
        AccountActions(petName, guest, logoutBusy, onNavigate, onLogout)
        ProgressPanel(progress, streak, onBadge)
        AchievementsPanel(progress, streak)
        // The reset action only opens the confirmation dialog; onReset itself is never called from
        // the panel.
        DataPanel(onExport, onImport, { onNavigate(Screen.STATS) }, { confirmReset = true })
    }
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            confirmButton = {
                TextButton(
                    {
                        // The dialog is closed first, so it is gone even if the reset changes the
                        // rest of the screen.
                        confirmReset = false
                        onReset()
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { Text("Borrar") }
            },
            dismissButton = { TextButton({ confirmReset = false }) { Text("Cancelar") } },
            title = { Text("¿Borrar tus datos?") },
            text = { Text("Se borrará tu progreso guardado en este dispositivo.") }
        )
    }
}

@Composable private fun ProfileSectionTitle(title: String, icon: ImageVector) {
    // Shared section header; the text carries heading semantics so screen readers can jump between
    // panels.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        ChoiceGlyph(icon)
        Text(title, modifier = Modifier.semantics { heading() }, style = MaterialTheme.typography.titleLarge)
    }
}

@Composable private fun ProfileOverview(progress: Progress, streak: Int, guest: Boolean) {
    val colors = MaterialTheme.colorScheme
    // Missing and blank names both fall back, to "Invitado" for guests and "Usuario" otherwise.
    val name = progress.profile?.name.orEmpty().ifBlank { if (guest) "Invitado" else "Usuario" }
    Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.large, color = colors.primaryContainer, contentColor = colors.onPrimaryContainer) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = CircleShape, color = colors.primary, contentColor = colors.onPrimary) {
                    Icon(Icons.Rounded.Person, contentDescription = null, modifier = Modifier.padding(14.dp))
                }
                Column {
                    Text(name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    if (guest) Text("Perfil de invitado", style = MaterialTheme.typography.bodySmall)
                }
            }
            // The three metrics share the row equally through weight(1f).
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ProfileMetric("Nivel", RewardEconomy.level(progress.xp).toString(), Modifier.weight(1f))
                ProfileMetric("Racha", plural(streak, "día", "días"), Modifier.weight(1f))
                ProfileMetric("Monedas", progress.coins.toString(), Modifier.weight(1f))
            }
        }
    }
}

@Composable private fun ProfileMetric(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(value, style = MaterialTheme.typography.titleMedium)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Groups navigation to the account and pet screens with the logout button.
 */
@Composable private fun AccountActions(petName: String, guest: Boolean, busy: Boolean, onNavigate: (Screen) -> Unit, onLogout: () -> Unit) {
    Panel {
        ProfileSectionTitle("Cuenta y mascota", Icons.Rounded.ManageAccounts)
        FilledTonalButton({ onNavigate(Screen.ACCOUNT) }, Modifier.fillMaxWidth()) { Text("Seguridad y sesiones") }
        OutlinedButton({ onNavigate(Screen.PETS) }, Modifier.fillMaxWidth()) { Icon(Icons.Rounded.Pets, contentDescription = null, modifier = Modifier.size(18.dp)); Spacer(Modifier.width(8.dp)); Text("Mascota activa · $petName") }
        // The guest label wins over the busy label; when busy the button is disabled and reads
        // "Cerrando sesión…".
        TextButton(onLogout, Modifier.fillMaxWidth(), enabled = !busy) {
            LearningIcon(LearningSymbol.LOGOUT)
            Spacer(Modifier.width(8.dp))
            Text(if (guest) "Iniciar sesión" else if (busy) "Cerrando sesión…" else "Cerrar sesión")
        }
    }
}

/**
 * Summarises XP, lessons, conversations, reinforced cards and Word Trail progress, and offers the
 * badge purchase.
 */
@Composable private fun ProgressPanel(progress: Progress, streak: Int, onBadge: () -> Unit) {
    val level = RewardEconomy.level(progress.xp)
    val into = RewardEconomy.xpIntoLevel(progress.xp)
    // Only the "spark" id counts as equipped; any other badge value leaves the redeem button
    // available.
    val equipped = progress.profile?.badge == "spark"
    // Clamped at zero, e.g. 45 coins gives 15 missing, while 80 coins gives 0 and hides the hint.
    val missing = (BADGE_COST - progress.coins).coerceAtLeast(0)
    // A card counts as reinforced once its streak reaches 3.
    val reinforced = progress.cards.values.count { it.streak >= 3 }
    // When there is no game progress both game counts show 0.
    val gameLevels = progress.game?.levels?.size ?: 0
    val gameReinforced = progress.game?.cards?.values?.count { it.streak >= 3 } ?: 0
    Panel {
        ProfileSectionTitle("Tu progreso", Icons.Rounded.Timeline)
        Text("${progress.xp} XP acumulados", style = MaterialTheme.typography.titleMedium)
        Text("${RewardEconomy.weeklyXp(progress)} XP de práctica esta semana", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The fraction is into divided by 250, e.g. 70 XP into the level fills 0.28 of the bar and
        // the next line reads "180 puntos"; both assume xpIntoLevel stays within one 250-point
        // span.
        LinearProgressIndicator(progress = { into / XP_PER_LEVEL.toFloat() }, Modifier.fillMaxWidth())
        Text("${XP_PER_LEVEL - into} puntos para el nivel ${level + 1}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The conversation total is the larger of the stored counter and the saved conversation
        // list size.
        Text("${plural(progress.completed.size, "lección", "lecciones")} · ${plural(progress.conversationCount.coerceAtLeast(progress.conversations.size), "conversación", "conversaciones")}")
        Text("${plural(reinforced, "expresión reforzada", "expresiones reforzadas")} · ${plural(streak, "día", "días")} de racha")
        Text("Word Trail · ${plural(gameLevels, "nivel", "niveles")} · ${plural(gameReinforced, "palabra reforzada", "palabras reforzadas")}")
        // Enabled only with at least BADGE_COST coins and no badge already equipped.
        Button(onBadge, enabled = progress.coins >= BADGE_COST && !equipped) { Text(if (equipped) "Insignia ✨ equipada" else "Canjear insignia ✨ · $BADGE_COST monedas") }
        if (!equipped && missing > 0) Text("Te faltan ${plural(missing, "moneda", "monedas")} para la insignia.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable private fun AchievementsPanel(progress: Progress, streak: Int) {
    // Stored achievement ids are merged with those RewardEconomy derives from the current
    // progress, so either source unlocks an item.
    val unlocked = progress.achievements + RewardEconomy.achievements(progress)
    val items = listOf(
        Achievement("El primer paso", "first_lesson" in unlocked),
        Achievement("Racha de 7 días", "streak_7" in unlocked),
        Achievement("Mil de experiencia", "xp_1000" in unlocked),
        Achievement("10 sesiones perfectas", "perfect_10" in unlocked),
        Achievement("Jugador constante", "gamer_10" in unlocked),
        Achievement("Rompe el hielo", progress.conversations.isNotEmpty())
    )
    val colors = MaterialTheme.colorScheme
    Panel {
        ProfileSectionTitle("Pequeñas victorias", Icons.Rounded.EmojiEvents)
        // E.g. two earned items give "2 de 6 logradas".
        Text("${items.count { it.earned }} de ${items.size} logradas", style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        for (item in items) {
            // The check or circle prefix and stateDescription give the same earned state both
            // visually and to screen readers.
            Text(if (item.earned) "✓ ${item.title}" else "○ ${item.title}", color = if (item.earned) colors.primary else colors.onSurfaceVariant, fontWeight = if (item.earned) FontWeight.SemiBold else FontWeight.Normal, modifier = Modifier.semantics { stateDescription = if (item.earned) "Logrado" else "Pendiente" })
        }
    }
}

/**
 * Export and import split the first row equally; statistics and reset sit below as text buttons.
 */
@Composable private fun DataPanel(onExport: () -> Unit, onImport: () -> Unit, onStats: () -> Unit, onReset: () -> Unit) {
    Panel {
        ProfileSectionTitle("Datos y respaldo", Icons.Rounded.Folder)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onExport, Modifier.weight(1f)) { Text("Exportar") }
            OutlinedButton(onImport, Modifier.weight(1f)) { Text("Importar") }
        }
        TextButton(onStats) { Text("Ver estadísticas") }
        TextButton(onReset, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text("Borrar datos") }
    }
}

/**
 * Only exactly 1 uses the singular, so 0 reads "0 días".
 */
private fun plural(count: Int, singular: String, plural: String) = "$count ${if (count == 1) singular else plural}"

// Keeps the value when it is one of the option keys, otherwise falls back to the first key.
fun String.orFirstOf(options: List<Pair<String, String>>): String =
    if (options.any { it.first == this }) this else options.firstOrNull()?.first ?: this

/**
 * Positional Catalog with one track, one profession and one published English language, enough for
 * the editor to have options in previews.
 */
private fun sampleCatalogForProfile() = Catalog(
    listOf(Track("job", "Trabajo", "", "Prepárate para oportunidades", "💼")),
    listOf(Profession("tech", "Tecnología")),
    listOf("Inicial"),
    emptyList(),
    emptyList(),
    emptyList(),
    emptyMap(),
    LearningLanguage("en", "Inglés", "English", "en-US", "PUBLISHED")
)

@Preview
@Composable
private fun ProfileScreenPreview() {
    EnglishOpenJobTheme {
        // Only the catalog is set; the rest of the UI state keeps its defaults.
        ProfileScreenContent(
            ui = LearningUiState(catalog = sampleCatalogForProfile()),
            streak = 3,
            onSelectLanguage = {},
            onNavigate = {},
            onSaveProfile = {},
            onChangeTheme = {},
            onBadge = {},
            onReset = {},
            onExport = {},
            onImport = {},
            onLogout = {},
            logoutBusy = false
        )
    }
}

/**
 * Composable lambdas held as values, each rendering a fixed label, glyph or icon; the String
 * parameter of the glyph lambdas is not read by their bodies.
 */
private val nameLabel: @Composable () -> Unit = {
    Text("Tu nombre")
}

private val schoolChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.School)
}

private val flagChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Flag)
}

private val workChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.WorkOutline)
}

private val timerChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Timer)
}

private val starChoiceGlyph: @Composable (String) -> Unit = {
    ChoiceGlyph(Icons.Rounded.Star)
}

/**
 * Receiver-typed lambdas such as this one and the RowScope labels below can only be invoked inside
 * a Column or Row content scope.
 */
private val loadingOptionsText: @Composable ColumnScope.() -> Unit = {
    Text("Cargando tus opciones…")
}

private val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Eliminar")
}

private val cancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Cancelar")
}

private val deleteProgressTitle: @Composable () -> Unit = {
    Text("¿Eliminar progreso local?")
}

private val deleteProgressMessage: @Composable () -> Unit = {
    Text("Esta acción no se puede deshacer. Exporta un respaldo si quieres recuperarlo después.")
}

/**
 * Centers the person icon in a fixed 44 dp box.
 */
private val personIcon: @Composable () -> Unit = {
    Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Icon(Icons.Rounded.Person, contentDescription = null)
    }
}

/**
 * Icon, 8 dp gap and label laid out in the calling Row.
 */
private val accountButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.ManageAccounts, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Cuenta y suscripción")
}

private val exportButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Exportar progreso")
}

private val importButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Importar respaldo")
}

private val progressButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Progreso y liga semanal")
}

private val resetButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Reiniciar progreso")
}

@Preview
@Composable
private fun ProfileScreenSamplePreview() {
    EnglishOpenJobTheme {
        // The fixed 400 by 800 dp box gives the preview a phone-like frame.
        Box(Modifier.size(400.dp, 800.dp)) {
            val sampleCatalog: Catalog = sampleCatalogForProfile()
            // Profile arguments are positional: name, level 1, track "job", profession "tech", 15
            // minutes and a motivation, all matching sample catalog or option keys, so the editor
            // shows them without falling back.
            val sampleProgress = Progress(
                profile = Profile("Andrea", 1, "job", "tech", 15, "Conseguir trabajo"),
                xp = 320,
            )
            // All callbacks are no-ops in the preview.
            ProfileScreenContent(
                LearningUiState(
                    catalog = sampleCatalog,
                    languages = listOf(
                        LearningLanguage("en", "Inglés", "English", "en-US", "PUBLISHED"),
                    ),
                    progress = sampleProgress,
                ),
                5,
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                { },
                false,
                false,
            )
        }
    }
}
