/*
 * Builds the home dashboard in three layers: HomeScreen adds pull-to-refresh and wires view-model
 * callbacks, HomeDashboard turns the learning state and rules into a flat HomeUiModel, and
 * HomeDashboardContent draws every card from that model alone. Data flows one way, from
 * LearningUiState through the model into the UI, and each user action leaves the content through a
 * lambda. The only local state is the refresh flag and the animated daily-progress value.
 * HomeDashboard needs both a profile and a catalog and fails at once without them. The previews
 * feed the content a fixed sample model, so the layout renders without a view model.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.caldelia.englishopenjob.domain.model.Lesson
import com.caldelia.englishopenjob.domain.usecase.DailyQuest
import com.caldelia.englishopenjob.domain.usecase.LearningRules
import com.caldelia.englishopenjob.domain.usecase.RewardEconomy
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.Screen
import com.caldelia.englishopenjob.presentation.components.CoinAmount
import com.caldelia.englishopenjob.presentation.components.LearningIcon
import com.caldelia.englishopenjob.presentation.components.LearningSymbol
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Entry composable: keeps the refresh indicator state locally and passes the view model, plus
 * callbacks built from it, down to HomeDashboard.
 */
@Composable
fun HomeScreen(ui: LearningUiState, vm: LearningViewModel) {
    // Set to true when the user pulls, and set back to false only inside the completion callback
    // given to refreshHome, so the spinner stays up until the view model reports the refresh
    // finished; remember keeps it across recompositions but not across configuration changes.
    var refreshing by remember { mutableStateOf(false) }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            refreshing = true
            vm.refreshHome { refreshing = false }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        // Each callback comes from a Home* helper built from the view model, so the dashboard
        // itself only ever sees plain lambdas and the rules object.
        HomeDashboard(
            ui = ui,
            rules = vm.rules,
            onNavigate = HomeNavigate(vm),
            onStartLesson = HomeStartLesson(vm),
            onSelectTrack = HomeSelectTrack(vm),
            onClaim = HomeClaim(vm),
            onChallenge = HomeChallenge(vm)
        )
    }
}

/**
 * Maps domain state into a HomeUiModel and decides what the main continue action does; the next
 * lesson, today's key and the streak are asked of the rules again on every recomposition.
 */
@Composable
fun HomeDashboard(
    ui: LearningUiState,
    rules: LearningRules,
    onNavigate: (Screen) -> Unit,
    onStartLesson: (Lesson) -> Unit,
    onSelectTrack: (String) -> Unit,
    onClaim: () -> Unit,
    onChallenge: () -> Unit
) {
    val progress = ui.progress
    // The lesson the rules suggest for the current progress; its level, title, minutes and
    // exercise count fill the hero, and it is the lesson started when no session is active.
    val lesson = rules.next(progress)
    val today = rules.today()
    // Per-day stats looked up by today's key; null when nothing is stored for today, which the
    // model below turns into 0 seconds and 0 exercises.
    val dayProgress = progress.days[today]
    // requireNotNull throws IllegalArgumentException with the given message when the profile or
    // the catalog is missing, so this screen can only be shown once both are loaded.
    val profile = requireNotNull(progress.profile) { "Falta el perfil." }
    val catalog = requireNotNull(ui.catalog) { "Falta el catálogo." }
    // Flat snapshot the content layer reads. XP feeds RewardEconomy for the level and the XP
    // within it; language falls back to "inglés" when the catalog has no language or no name;
    // daySeconds is truncated with toInt; rewardClaimed is true only for an explicit true entry
    // under today's key, so a missing key counts as not claimed; quests are computed from
    // progress, the profile's daily minutes and today.
    val model = HomeUiModel(
        name = profile.name,
        language = catalog.language?.name?.lowercase() ?: "inglés",
        level = RewardEconomy.level(progress.xp),
        xpIntoLevel = RewardEconomy.xpIntoLevel(progress.xp),
        coins = progress.coins,
        streak = rules.streak(progress),
        nextLevel = lesson.level,
        lessonTitle = lesson.title,
        lessonSubtitle = lesson.subtitle,
        lessonMinutes = lesson.minutes,
        lessonExercises = lesson.exercises.size,
        hasActiveSession = progress.activeSession != null,
        daySeconds = dayProgress?.seconds?.toInt() ?: 0,
        goalMinutes = profile.minutes,
        completedLessons = progress.completed.size,
        exercisesToday = dayProgress?.exercises ?: 0,
        rewardClaimed = progress.chests[today] == true,
        quests = RewardEconomy.quests(progress, profile.minutes, today),
        companion = profile.companion,
        tracks = catalog.tracks.map {
            // A track is marked selected when its id equals the profile's track; if nothing
            // matches, no card is highlighted, and with duplicate ids every matching card is.
            HomeTrackUi(
                id = it.id,
                icon = it.icon,
                name = it.name,
                subtitle = it.subtitle,
                selected = profile.track == it.id
            )
        }
    )
    // With an active session the continue action navigates to the lesson screen instead of calling
    // onStartLesson, so the suggested lesson is only started when no session is in progress.
    HomeDashboardContent(
        model = model,
        onContinue = { if (progress.activeSession != null) onNavigate(Screen.LESSON) else onStartLesson(lesson) },
        onSelectTrack = onSelectTrack,
        onClaim = onClaim,
        onChallenge = onChallenge,
        onNavigate = onNavigate
    )
}

/**
 * Stateless rendering of the model: every decision reads only HomeUiModel fields and every action
 * goes out through the callbacks, which is what lets the previews call it directly with no-op
 * lambdas.
 */
@Composable
internal fun HomeDashboardContent(
    model: HomeUiModel,
    onContinue: () -> Unit,
    onSelectTrack: (String) -> Unit,
    onClaim: () -> Unit,
    onChallenge: () -> Unit,
    onNavigate: (Screen) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // Fraction of today's goal reached, clamped to 0..1. Example: 360 s with a 10 min goal gives
    // 360 / 600 = 0.6; 610 s gives about 1.017, clamped to 1. A goal of 0 or below skips the
    // division and yields 0.
    val target = if (model.goalMinutes > 0)
        (model.daySeconds / (model.goalMinutes * 60f)).coerceIn(0f, 1f) else 0f
    // Animates the ring toward target over 700 ms whenever target changes; only the ring reads
    // this animated value.
    val dayProgress by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(durationMillis = 700, easing = FastOutSlowInEasing),
        label = "dayProgress"
    )
    // Uses the raw target, not the animated value, so the heading, check icon and ring colour
    // switch as soon as the goal is met instead of when the animation ends.
    val goalMet = target >= 1f
    // Counts completed quests whether or not they have been claimed.
    val completedQuests = model.quests.count { it.completed }

    // Sections are stacked inside the page in the order written below: rewards, hero, daily goal,
    // tools, tracks, quests, conversation, premium and privacy.
    Page("¡Hola, ${model.name}!", "Un pequeño paso hoy. Una nueva oportunidad mañana.") {
        HomeRewardsCard(model = model, onShop = { onNavigate(Screen.STORE) })

        HomeHero(model, onContinue, onNavigate)

        HomeCard {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The Box overlays the minutes label on the ring inside a fixed 92 dp square; the
                // ring fills the square.
                Box(modifier = Modifier.size(92.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        progress = { dayProgress },
                        strokeWidth = 9.dp,
                        modifier = Modifier.fillMaxSize(),
                        color = if (goalMet) scheme.tertiary else scheme.primary,
                        trackColor = scheme.secondaryContainer.copy(alpha = 0.6f),
                        strokeCap = StrokeCap.Round
                    )
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Integer division truncates to whole minutes: 610 s shows as 10/10 and
                        // 359 s as 5/10, while the ring uses the exact seconds.
                        Text(
                            "${model.daySeconds / 60}/${model.goalMinutes}",
                            fontWeight = FontWeight.ExtraBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text("min", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = if (goalMet) "¡Meta cumplida!" else "Tu meta de hoy",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium
                        )
                        if (goalMet) {
                            Icon(
                                Icons.Rounded.CheckCircle,
                                contentDescription = null,
                                tint = scheme.tertiary,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                    Text(
                        text = if (goalMet) "Excelente constancia. Cada minuto impulsa tu carrera."
                        else "Cada minuto cuenta. Sigue a tu propio ritmo.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    HomePill("${model.completedLessons} lecciones completadas", scheme.secondaryContainer, scheme.onSecondaryContainer)
                }
            }
        }

        HomeSectionTitle("Práctica y herramientas")

        // IntrinsicSize.Max bounds the row by its tallest card so both cards can share one height,
        // and weight(1f) splits the width equally between them.
        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top
        ) {
            HomeActionCard(
                modifier = Modifier.weight(1f),
                container = scheme.secondaryContainer,
                content = scheme.onSecondaryContainer,
                icon = LearningSymbol.GAME,
                title = "Aprende jugando",
                description = "Mundos y crucigramas para tu próxima meta.",
                button = "Jugar con Nova",
                onClick = { onNavigate(Screen.GAME) }
            )
            HomeActionCard(
                modifier = Modifier.weight(1f),
                container = scheme.tertiaryContainer,
                content = scheme.onTertiaryContainer,
                icon = LearningSymbol.REVIEW,
                title = "Repasar errores",
                description = "Refuerza las frases que más te cuestan.",
                button = "Empezar repaso",
                onClick = { onNavigate(Screen.REVIEW) }
            )
        }

        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            HomeActionCard(
                modifier = Modifier.weight(1f),
                container = scheme.primaryContainer.copy(alpha = 0.75f),
                content = scheme.onPrimaryContainer,
                icon = LearningSymbol.TRANSLATE,
                title = "Traducir entrevista",
                description = "Escucha al reclutador y traduce al instante.",
                button = "Traducir en vivo",
                onClick = { onNavigate(Screen.TRANSLATE) }
            )
            HomeActionCard(
                modifier = Modifier.weight(1f),
                container = scheme.surfaceContainerHigh,
                content = scheme.onSurface,
                icon = LearningSymbol.JOB,
                title = "Trabajo sugerido",
                description = "Un puesto alineado a tu perfil para ensayar.",
                button = "Ver sugerencia",
                onClick = { onNavigate(Screen.JOBS) }
            )
        }

        HomeSectionTitle("Elige tu recorrido")
        // One clickable card per track in catalog order; clicking any card, the active one
        // included, sends its id to onSelectTrack.
        model.tracks.forEach { track ->
            Card(
                onClick = { onSelectTrack(track.id) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                border = if (track.selected) BorderStroke(2.dp, scheme.primary)
                else BorderStroke(1.dp, scheme.outlineVariant.copy(alpha = 0.7f)),
                colors = CardDefaults.cardColors(
                    containerColor = if (track.selected) scheme.primaryContainer.copy(alpha = 0.65f) else scheme.surfaceContainerLow
                )
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    Surface(
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(16.dp),
                        color = if (track.selected) scheme.primary else scheme.secondaryContainer
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(track.icon, style = MaterialTheme.typography.headlineSmall)
                        }
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(track.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text(track.subtitle, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // The active track shows a pill in place of the arrow, matching the thicker
                    // primary border and tinted container chosen above.
                    if (track.selected) {
                        HomePill("Activo", scheme.primary, scheme.onPrimary)
                    } else {
                        Text(
                            "→",
                            color = scheme.onSurfaceVariant,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                }
            }
        }

        HomeCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Surface(Modifier.size(36.dp), RoundedCornerShape(12.dp), scheme.primaryContainer) {
                    LearningIcon(LearningSymbol.TARGET)
                }
                Text(
                    "Misiones de hoy",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Pill text is the completed-quest count over a fixed total of 3.
                HomePill("$completedQuests / 3", scheme.secondaryContainer, scheme.onSecondaryContainer)
            }
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Bar fraction is progress over goal, with the goal raised to at least 1 so a zero
                // goal cannot divide by zero, then clamped: 4 of 10 gives 0.4 and 12 of 10 gives
                // 1.
                model.quests.forEach { quest ->
                    val fraction = (quest.progress.toFloat() / quest.goal.coerceAtLeast(1))
                        .coerceIn(0f, 1f)
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                quest.title,
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(Modifier.width(8.dp))
                            // Claimed quests show a check; unclaimed quests, finished or not,
                            // still show their coin reward.
                            if (quest.claimed) {
                                Icon(
                                    Icons.Rounded.CheckCircle,
                                    contentDescription = "Reclamada",
                                    tint = scheme.primary,
                                    modifier = Modifier.size(20.dp)
                                )
                            } else {
                                Surface(
                                    shape = CircleShape,
                                    color = scheme.surfaceContainerHigh,
                                    contentColor = scheme.onSurface
                                ) {
                                    CoinAmount("+${quest.coins}", Modifier.padding(horizontal = 8.dp, vertical = 3.dp))
                                }
                            }
                        }
                        // The bar turns tertiary once the quest is completed, even before it is
                        // claimed.
                        LinearProgressIndicator(
                            progress = { fraction },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .clip(CircleShape),
                            color = if (quest.completed) scheme.tertiary else scheme.primary,
                            trackColor = scheme.secondaryContainer.copy(alpha = 0.6f),
                            strokeCap = StrokeCap.Round
                        )
                    }
                }
            }
            // Enabled when some completed quest is still unclaimed, or when every quest is claimed
            // but the daily chest is not. Example: claimed, claimed, completed-but-unclaimed gives
            // enabled; all claimed with the chest taken gives disabled. all returns true on an
            // empty list, so with no quests the chest flag alone decides.
            val canClaim = model.quests.any { it.completed && !it.claimed } ||
                (model.quests.all { it.claimed } && !model.rewardClaimed)
            Button(
                onClick = onClaim,
                enabled = canClaim,
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                shape = RoundedCornerShape(16.dp)
            ) { 
                // Branch order matters: a claimed chest wins over everything; otherwise any
                // unclaimed quest, finished or not, keeps the claim label, and only when all are
                // claimed does it offer the chest.
                Text(
                    when {
                        model.rewardClaimed -> "Cofre diario recibido ✓"
                        model.quests.any { !it.claimed } -> "Reclamar recompensas"
                        else -> "Abrir cofre diario · +20 monedas"
                    },
                    fontWeight = FontWeight.Bold
                )
            }
            // Nothing in the model gates the daily challenge, so this button is always enabled.
            OutlinedButton(
                onClick = onChallenge,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                LearningIcon(LearningSymbol.TARGET)
                Spacer(Modifier.width(8.dp))
                Text("Jugar reto diario (+20 monedas)")
            }
        }

        HomeCard {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                LearningIcon(LearningSymbol.TALK, Modifier.size(34.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        "La confianza también se practica",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Ensaya tu próxima entrevista en una conversación guiada.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Tonal primary action for the guided conversation; the text button below is a smaller
            // second entry point.
            FilledTonalButton(
                onClick = { onNavigate(Screen.TALK) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                LearningIcon(LearningSymbol.TALK)
                Spacer(Modifier.width(8.dp))
                Text("Practicar conversación", fontWeight = FontWeight.Bold)
            }
            // Centred within the card's column by the align modifier.
            TextButton(
                onClick = { onNavigate(Screen.STORY) },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) { 
                Text("Creación textual") 
            }
        }

        // The whole card is the click target and opens the premium screen.
        Card(
            onClick = { onNavigate(Screen.PREMIUM) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = scheme.tertiaryContainer)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Surface(shape = CircleShape, color = scheme.tertiary, contentColor = scheme.onTertiary) {
                    Box(modifier = Modifier.size(38.dp), contentAlignment = Alignment.Center) {
                        LearningIcon(LearningSymbol.REWARD)
                    }
                }
                Text(
                    "Desbloquea entrevistas ilimitadas con Plus",
                    modifier = Modifier.weight(1f),
                    color = scheme.onTertiaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    "→",
                    color = scheme.onTertiaryContainer,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }

        // Centred row so the privacy link sits alone at the bottom of the page.
        Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.Top) {
            TextButton(onClick = { onNavigate(Screen.PRIVACY) }) { 
                Text("Privacidad y datos", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium) 
            }
        }
    }
}

/**
 * Preview with the base sample: 360 of 600 seconds, so the ring sits at 60% and the goal is not
 * met.
 */
@Preview
@Composable
private fun HomeDashboardPreview() {
    EnglishOpenJobTheme {
        HomeDashboardContent(
            model = homePreviewModel,
            onContinue = {},
            onSelectTrack = {},
            onClaim = {},
            onChallenge = {},
            onNavigate = {}
        )
    }
}

/**
 * Preview of the goal-met state: 610 s passes the 600 s goal, so the ring fills and turns
 * tertiary, and the quest list is swapped to show other claim states.
 */
@Preview
@Composable
private fun HomeDashboardRewardPreview() {
    EnglishOpenJobTheme {
        HomeDashboardContent(
            model = homePreviewModel.copy(
                daySeconds = 610,
                completedLessons = 5,
                exercisesToday = 12,
                lessonExercises = 9,
                quests = listOf(
                    DailyQuest("session", "Completa 1 sesión", 1, 1, 5, true, true),
                    DailyQuest("exercises", "Resuelve 10 ejercicios", 12, 10, 10, true, false),
                    DailyQuest("minutes", "Cumple tu meta de 10 min", 10, 10, 15, true, false)
                )
            ),
            onContinue = {},
            onSelectTrack = {},
            onClaim = {},
            onChallenge = {},
            onNavigate = {}
        )
    }
}

/**
 * Sample data shared by both previews; the reward preview derives from it with copy, so any change
 * here shows up in both.
 */
internal val homePreviewModel = HomeUiModel(
    name = "Andrea",
    language = "inglés",
    level = 3,
    xpIntoLevel = 175,
    coins = 85,
    streak = 4,
    nextLevel = 1,
    lessonTitle = "Preséntate en una entrevista",
    lessonSubtitle = "Aprende a saludar y hablar de ti",
    lessonMinutes = 5,
    lessonExercises = 8,
    hasActiveSession = false,
    daySeconds = 360,
    goalMinutes = 10,
    completedLessons = 3,
    exercisesToday = 4,
    rewardClaimed = false,
    quests = listOf(
        DailyQuest("session", "Completa 1 sesión", 1, 1, 5, true, true),
        DailyQuest("exercises", "Resuelve 10 ejercicios", 4, 10, 10, false, false),
        DailyQuest("minutes", "Cumple tu meta de 10 min", 6, 10, 15, false, false)
    ),
    tracks = listOf(
        HomeTrackUi("job", "💼", "Entrevistas", "Prepárate para hablar con confianza", true),
        HomeTrackUi("travel", "✈️", "Viajes", "Desenvuélvete en cualquier destino", false)
    )
)
