/*
 * Builds the Compose screens for learning statistics, for the Free and Plus plans with
 * subscription state, and for privacy information, plus previews of each. Each public screen
 * (StatsScreen, PremiumScreen, SubscriptionPanel, PrivacyScreen) turns view-model state or
 * platform services into plain values and lambdas. It then hands them to an internal content
 * composable that only draws, and the previews call those composables directly with fixed data.
 * StatsScreen reshapes the progress record into a StatsUiModel. PremiumScreen maps the account
 * error and message and fills its subscription slot with SubscriptionPanel, which formats billing
 * status and period. The private helpers at the end draw the cards, pills and section titles, so
 * every screen shares one look.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.caldelia.englishopenjob.presentation.AccountUiState
import com.caldelia.englishopenjob.presentation.AccountViewModel
import com.caldelia.englishopenjob.presentation.LearningUiState
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme
import com.caldelia.playbilling.PlayBillingPanel

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Reads only ui.progress and turns it into a StatsUiModel, so StatsContent never sees the
 * view-model state. The league slot is drawn between the summary card and the history, and its
 * default draws nothing.
 */
@Composable
fun StatsScreen(
    ui: LearningUiState,
    league: @Composable () -> Unit = {},
) {
    val progress = ui.progress
    // Orders the per-day entries by key, largest first, before mapping, because StatsContent draws
    // model.days in list order and never sorts them. Each entry keeps its counts as they are
    // except time: seconds / 60 truncates, so 119 seconds shows as 1 minute and anything under 60
    // shows as 0.
    val statistics =
        progress.days.toSortedMap(compareByDescending { value -> value }).map { (day, value) ->
            StatsDayUi(
                day = day,
                sessions = value.sessions,
                exercises = value.exercises,
                minutes = (value.seconds / 60).toInt(),
                xp = value.xp,
            )
        }
    // A missing game record counts as zero levels and zero rounds instead of hiding those tiles,
    // so both tiles always show a number.
    StatsContent(
        StatsUiModel(
            xp = progress.xp,
            coins = progress.coins,
            levelsCompleted = progress.game?.levels?.size ?: 0,
            rounds = progress.game?.runs?.size ?: 0,
            days = statistics,
        ),
        league = league,
    )
}

/**
 * Draws one page: a summary card with four tiles, the caller's league slot, then either an
 * empty-state card or a titled list with one card per day. It only reads the model, which is why
 * the previews can feed it fixed values.
 */
@Composable
@Suppress("LongMethod", "LabeledExpression")
internal fun StatsContent(model: StatsUiModel, league: @Composable () -> Unit = {}) {
    val colors = MaterialTheme.colorScheme
    Page(
        title = "Cada sesión deja huella",
        subtitle = "Tu práctica, por cuenta, en este dispositivo.",
    ) {
        // Primary container colours set this summary apart from the neutral InfoCards drawn below
        // it.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors =
                CardDefaults.cardColors(
                    containerColor = colors.primaryContainer,
                    contentColor = colors.onPrimaryContainer,
                ),
            shape = RoundedCornerShape(32.dp),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    InfoPill("WORD TRAIL", colors.primary, colors.onPrimary)
                    Text(
                        text = "Tu aventura de palabras",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Each row holds two tiles with weight 1f, so they split the row width equally
                // whatever the length of each number.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    StatTile(model.xp.toString(), "Aprendizaje", modifier = Modifier.weight(1f))
                    StatTile(model.coins.toString(), "monedas", modifier = Modifier.weight(1f))
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    StatTile(
                        model.levelsCompleted.toString(),
                        "niveles completados",
                        modifier = Modifier.weight(1f),
                    )
                    StatTile(model.rounds.toString(), "rondas", modifier = Modifier.weight(1f))
                }
                Text(
                    text = "Los aciertos del juego también cuentan para tu meta y tu racha.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        // league() runs unconditionally, so it appears even when there is no history.
        league()
        // With no days, the empty-state card takes the place of the section title. The loop below
        // then has nothing to draw, so the heading never appears over an empty list.
        if (model.days.isEmpty()) {
            InfoCard {
                Text(
                    "Aún no hay estadísticas",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "Completa una sesión para ver tus estadísticas.",
                    color = colors.onSurfaceVariant,
                )
            }
        } else {
            InfoSectionTitle("Tu historial")
        }
        // Days render in the order of model.days; with the list built by StatsScreen, that is
        // descending key order.
        model.days.forEach { day ->
            InfoCard {
                Text(day.day, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // SpaceBetween spreads the four metrics across the full card width, with the outer
                // two at the edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    DayMetric(day.sessions.toString(), "sesiones")
                    DayMetric(day.exercises.toString(), "ejercicios")
                    DayMetric(day.minutes.toString(), "minutos")
                    DayMetric(day.xp.toString(), "Aprendizaje")
                }
            }
        }
    }
}

/**
 * Shows one summary figure: the value, large and in the primary colour, above a centred label. It
 * sits on the surface colour at 70% alpha, so the primary container beneath tints through. The
 * caller's modifier carries the weight that sizes it.
 */
@Composable
@Suppress("LongMethod", "LabeledExpression")
private fun StatTile(value: String, label: String, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        color = colors.surface.copy(alpha = 0.7f),
        contentColor = colors.onSurface,
    ) {
        Column(
            modifier =
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = value,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = colors.primary,
            )
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
                color = colors.onSurfaceVariant,
            )
        }
    }
}

/**
 * Shows a value over a small label, centred on each other and with no sizing of its own; the
 * surrounding Row decides the spacing.
 */
@Composable
@Suppress("LongMethod", "LabeledExpression")
private fun DayMetric(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Maps AccountUiState to plain values for PremiumContent. An error object with a null message
 * still produces text through the fallback, so the error card shows whenever ui.error is set. With
 * no error, both errorMessage and traceId are null.
 */
@Composable
fun PremiumScreen(account: AccountUiState, accountModel: AccountViewModel, onFinished: () -> Unit) {
    val ui = account
    val vm = accountModel
    PremiumContent(
        errorMessage = ui.error?.let { it.message ?: "No se pudo completar la operación." },
        traceId = ui.error?.traceId,
        message = ui.message,
        onGame = onFinished,
        subscription = { SubscriptionPanel(ui, vm) },
    )
}

/**
 * Lays out, top to bottom, the Free card, the caller's subscription slot, an error card when
 * errorMessage is non-null, and a message card when message is non-null. The error and the message
 * are independent, so both can show at once.
 */
@Composable
@Suppress("LongMethod", "LabeledExpression")
internal fun PremiumContent(
    errorMessage: String?,
    traceId: String?,
    message: String?,
    onGame: () -> Unit,
    subscription: @Composable () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Page(
        title = "Más caminos, el mismo propósito",
        subtitle = "El precio y el acceso a Plus se comprueban en el servidor.",
    ) {
        InfoCard {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                InfoPill("FREE", colors.secondaryContainer, colors.onSecondaryContainer)
                Text(
                    text = "EnglishOpenJob Free · Gratis",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                text =
                    "Lecciones iniciales, repaso, conversación, historia, Básicos, Vida " +
                        "diaria y desafío infinito.",
                color = colors.onSurfaceVariant,
            )
            // The button only invokes onGame; the screen attaches no other action to the Free
            // plan.
            FilledTonalButton(
                onClick = onGame,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
            ) {
                Text("Ves la aplicación aquí: estás mirándola ✨", textAlign = TextAlign.Center)
            }
        }

        subscription()

        // traceId is read only inside this block, so a reference with no error message is never
        // displayed.
        errorMessage?.let {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = colors.errorContainer,
                        contentColor = colors.onErrorContainer,
                    ),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = it,
                        fontWeight = FontWeight.SemiBold,
                    )
                    traceId?.let { value ->
                        Text("Referencia: $value", style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
        message?.let { value ->
            InfoCard {
                Text(value)
            }
        }
    }
}

/**
 * Converts ui.billing into display strings and wires the view model's refresh, purchase and
 * restore references into SubscriptionCard and PlayBillingPanel. This panel never raises a
 * warning: isWarning is always passed as false.
 */
@Composable
fun SubscriptionPanel(ui: AccountUiState, vm: AccountViewModel) {
    val billing = ui.billing
    // Billing data takes precedence, even while loading, and gives text of the form "<plan> ·
    // <status>". Without billing data, the text depends only on ui.loading.
    val status =
        billing?.let { "${it.plan} · ${it.status}" }
            ?: if (ui.loading) "Consultando suscripción…" else "Estado de suscripción no disponible"
    // A null or blank periodEnd yields null, which hides the period line. Otherwise the value must
    // be an instant that Instant.parse accepts, such as UTC with a trailing Z. It is shifted to
    // the device's zone and printed as a medium localized date, so near midnight the shown day can
    // differ from the UTC day. If parsing throws, runCatching falls back to the raw string instead
    // of failing the composition.
    val period =
        billing?.periodEnd?.takeIf { it.isNotBlank() }?.let { value ->
            runCatching {
                    Instant.parse(value)
                        .atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
                }
                .getOrElse { value }
        }
    // Method references are passed, not calls, so refresh, purchase and restore run only when the
    // user acts. vm.playAccountKey() is evaluated each time the billing lambda composes, and its
    // result goes straight to PlayBillingPanel.
    SubscriptionCard(
        statusText = status,
        isWarning = false,
        periodText = period,
        loading = ui.loading,
        onRefresh = vm::refresh,
        billing = {
            PlayBillingPanel(
                vm.playAccountKey(),
                PlayRequestReference(vm)::invoke,
                RefreshEntitlementReference(vm)::invoke,
            )
        },
    )
}

/**
 * Draws the Plus card with fixed feature pills, a status box, the caller's billing slot and a
 * refresh button; the status box switches to the error palette when isWarning is true. It holds no
 * state and takes every value from its parameters, which is why the previews can pass empty
 * lambdas.
 */
@Composable
@Suppress("LabeledExpression")
internal fun SubscriptionCard(
    statusText: String,
    isWarning: Boolean,
    periodText: String?,
    loading: Boolean,
    onRefresh: () -> Unit,
    billing: @Composable () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow),
        border = BorderStroke(2.dp, colors.primary),
        shape = RoundedCornerShape(28.dp),
    ) {
        Column(
            modifier = Modifier.padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                InfoPill("PLUS", colors.tertiary, colors.onTertiary)
                Text(
                    "EnglishOpenJob Plus",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Text(
                "Vocabulario y situaciones para tu siguiente oportunidad.",
                color = colors.onSurfaceVariant,
            )
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                InfoPill("Viajes", colors.secondaryContainer, colors.onSecondaryContainer)
                InfoPill("Trabajo", colors.secondaryContainer, colors.onSecondaryContainer)
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                InfoPill("Entrevistas", colors.secondaryContainer, colors.onSecondaryContainer)
                InfoPill("Profesional", colors.secondaryContainer, colors.onSecondaryContainer)
            }
            // isWarning picks the container and content colours together, so the status text
            // always gets the contrast colour that matches its background.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color =
                    if (isWarning) colors.errorContainer
                    else colors.primaryContainer,
                contentColor =
                    if (isWarning) colors.onErrorContainer
                    else colors.onPrimaryContainer,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(statusText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    // The period line is left out entirely when periodText is null, rather than
                    // showing an empty date.
                    periodText?.let {
                        Text("Periodo vigente hasta: $it", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            billing()
            // The button is disabled while loading is true, so it cannot start another refresh
            // until the state reports loading as false.
            TextButton(enabled = !loading, onClick = onRefresh) {
                Text("Actualizar estado de suscripción")
            }
        }
    }
}

/**
 * Takes the platform URI handler from the composition and wraps it in a lambda, so PrivacyContent
 * depends only on a function and previews can pass a no-op. remember, keyed on the handler, keeps
 * the same lambda across recompositions and builds a new one only when the handler instance
 * changes.
 */
@Composable
fun PrivacyScreen() {
    val uriHandler = LocalUriHandler.current
    val onOpenUri: (String) -> Unit = remember(uriHandler) { { uri -> uriHandler.openUri(uri) } }
    PrivacyContent(onOpenUri)
}

/**
 * Renders one card per entry in privacyItems, in list order. Each card has an emoji badge beside
 * the title, then the body, then one text button per link that hands link.url to onOpenUri.
 * Entries without links show no buttons.
 */
@Composable
@Suppress("LongMethod", "LabeledExpression")
internal fun PrivacyContent(onOpenUri: (String) -> Unit) {
    val colors = MaterialTheme.colorScheme
    Page(
        title = "Tu aprendizaje te pertenece",
    ) {
        privacyItems.forEach { item ->
            InfoCard {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = colors.secondaryContainer,
                    ) {
                        Text(
                            text = item.icon,
                            modifier = Modifier.padding(10.dp),
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                    // weight(1f) gives the title all the width left after the badge, so long
                    // titles wrap inside the card.
                    Text(
                        text = item.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                }
                Text(
                    text = item.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.onSurfaceVariant,
                )
                // Each button captures its own link, so a tap opens that link's url and no other.
                item.links.forEach { link ->
                    TextButton(
                        onClick = { onOpenUri(link.url) },
                    ) {
                        Text("${link.label} →")
                    }
                }
            }
        }
    }
}

/**
 * Shared outlined card used by the stats, plan and privacy screens. The content lambda runs in
 * ColumnScope, so the caller's children are stacked with 12 dp gaps inside 20 dp padding and can
 * use column modifiers.
 */
@Composable
@Suppress("LabeledExpression")
private fun InfoCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow),
        border = BorderStroke(1.dp, colors.outlineVariant),
        shape = RoundedCornerShape(24.dp),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * Small label whose CircleShape rounds both ends fully, giving a pill for any text width. The
 * caller supplies both colours so the text stays readable on its container.
 */
@Composable
@Suppress("LabeledExpression")
private fun InfoPill(text: String, containerColor: Color, contentColor: Color) {
    Surface(shape = CircleShape, color = containerColor, contentColor = contentColor) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Section heading; the 4 dp top padding adds space above it beyond whatever the enclosing layout
 * provides.
 */
@Composable
@Suppress("LabeledExpression")
private fun InfoSectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Fixed privacy texts, in display order. Only the account entry is built with a links list; the
 * others are built without one, and PrivacyContent draws no buttons for them. Text edited here
 * appears on the screen as written.
 */
private val privacyItems =
    listOf(
        PrivacyItem(
            "📱",
            "Datos locales",
            "El progreso invitado se guarda en este dispositivo. Con una cuenta, tus preferencias " +
                "y progreso se sincronizan con el servidor. Las descargas y las copias exportadas " +
                "permanecen locales; exporta un respaldo antes de desinstalar.",
        ),
        PrivacyItem(
            "🎙️",
            "Voz y micrófono",
            "La grabación requiere tu permiso y se elimina al salir. La transcripción puede usar " +
                "servicios en línea del dispositivo. Siempre puedes escribir.",
        ),
        PrivacyItem(
            "📝",
            "Evaluación",
            "Las respuestas se comparan con un modelo. Puede haber otras respuestas válidas. No " +
                "se certifica fluidez, comprensión ni acento.",
        ),
        PrivacyItem(
            "🔐",
            "Cuenta, diagnóstico y eliminación",
            "Auth gestiona tu identidad y el último contexto técnico de acceso. Los fallos técnicos " +
                "de cuenta pueden enviarse al recolector sin incluir mensajes de excepción, contraseñas " +
                "ni contenido de tus ejercicios. Desde Mi cuenta puedes revisar el alcance, confirmar " +
                "por correo y solicitar la desactivación con eliminación programada.",
            listOf(
                PrivacyLink(
                    "Privacidad y contacto",
                    "https://app.example/privacy.html",
                ),
                PrivacyLink(
                    "Solicitud de eliminación y soporte",
                    "https://app.example/delete-account.html",
                ),
            ),
        ),
        PrivacyItem(
            "📱",
            "Acceso como invitado",
            "Al continuar como invitado con conexión, Auth registra una sesión con un identificador " +
                "aleatorio de instalación, fabricante, modelo, versión de Android y versión de la app. " +
                "No enviamos número de teléfono, IMEI, serie ni contactos. La credencial se guarda " +
                "cifrada en este dispositivo y el servidor conserva su hash. Sin conexión puedes " +
                "seguir aprendiendo y el registro se intenta al recuperar la red.",
        ),
        PrivacyItem(
            "💳",
            "Monetización",
            "Google Play procesa la suscripción de Android. EnglishOpenJob no guarda el número " +
                "completo de tu tarjeta. AdMob muestra anuncios según el consentimiento aplicable. " +
                "Si ves un video recompensado, Google confirma la entrega a Payments, que registra " +
                "las monedas de tu cuenta o instalación.",
        ),
        PrivacyItem(
            "📷",
            "Traducción con cámara",
            "Al abrir el traductor, la cámara requiere tu permiso. La imagen se analiza en el " +
                "dispositivo para reconocer texto y traducirlo. Google ML Kit puede descargar " +
                "modelos de idioma. EnglishOpenJob no envía las imágenes de la cámara a sus servidores.",
        ),
    )

/**
 * Fixed data for the stats preview. The days are already in descending key order, matching what
 * StatsScreen produces, because StatsContent draws them as given.
 */
internal val statsPreviewModel =
    StatsUiModel(
        xp = 1240,
        coins = 85,
        levelsCompleted = 7,
        rounds = 21,
        days =
            listOf(
                StatsDayUi("2026-11-07", sessions = 3, exercises = 24, minutes = 18, xp = 180),
                StatsDayUi("2026-11-06", sessions = 2, exercises = 15, minutes = 11, xp = 120),
                StatsDayUi("2026-11-05", sessions = 1, exercises = 8, minutes = 6, xp = 60),
            ),
    )

/**
 * heightDp is set tall so the summary card and all three day cards fit in one preview frame.
 */
@Preview(name = "Mis números", showBackground = true, heightDp = 980)
@Composable
private fun StatsScreenPreview() {
    EnglishOpenJobTheme {
        StatsContent(statsPreviewModel)
    }
}

/**
 * Exercises the empty branch: with zero totals and no days, the empty-state card shows and the
 * history title does not.
 */
@Preview(name = "Mis números vacíos", showBackground = true)
@Composable
private fun StatsScreenEmptyPreview() {
    EnglishOpenJobTheme {
        StatsContent(StatsUiModel(xp = 0, coins = 0, levelsCompleted = 0, rounds = 0, days = emptyList()))
    }
}

/**
 * Calls PremiumContent with a bare SubscriptionCard and empty lambdas, so the preview renders
 * without a view model or PlayBillingPanel.
 */
@Preview(name = "Planes y promoción", showBackground = true, heightDp = 1040)
@Composable
private fun PremiumScreenPreview() {
    EnglishOpenJobTheme {
        PremiumContent(
            errorMessage = null,
            traceId = null,
            message = null,
            onGame = {},
            subscription = {
                SubscriptionCard(
                    statusText = "Estado de suscripción no disponible",
                    isWarning = false,
                    periodText = null,
                    loading = false,
                    onRefresh = {},
                    billing = {},
                )
            },
        )
    }
}

/**
 * Same setup as the plan preview but with an error text and a reference, so the error card shows
 * together with its reference line.
 */
@Preview(name = "Planes con error", showBackground = true, heightDp = 1100)
@Composable
private fun PremiumScreenErrorPreview() {
    EnglishOpenJobTheme {
        PremiumContent(
            errorMessage = "No se pudo completar la operación. Inténtalo de nuevo.",
            traceId = "prev99z",
            message = null,
            onGame = {},
            subscription = {
                SubscriptionCard(
                    statusText = "Estado de suscripción no disponible",
                    isWarning = false,
                    periodText = null,
                    loading = false,
                    onRefresh = {},
                    billing = {},
                )
            },
        )
    }
}

/**
 * Passes a no-op opener, so the link buttons do nothing in the preview.
 */
@Preview(name = "Privacidad", showBackground = true, heightDp = 1100)
@Composable
private fun PrivacyScreenPreview() {
    EnglishOpenJobTheme {
        PrivacyContent(onOpenUri = {})
    }
}
