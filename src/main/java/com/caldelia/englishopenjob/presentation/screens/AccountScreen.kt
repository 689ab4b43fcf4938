/*
 * Renders the account page in Compose: status banners, profile and appearance, referrals,
 * guest-progress import, push notifications, offline and sync controls, subscription, account
 * deletion and billing operations. AccountScreen gets account and sync state as plain values. It
 * hands the view models to action objects or calls them directly, and keeps only short-lived
 * dialog state itself. Transfer progress comes from LearningViewModel's state flow and disables
 * the transfer buttons while a message is present. The private helpers below are shared building
 * blocks for panels, banners, pills and cards, shown in light and dark previews.
 */
package com.caldelia.englishopenjob.presentation.screens

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.caldelia.englishopenjob.EnglishOpenJobApplication
import com.caldelia.englishopenjob.data.ReferralsRepository
import com.caldelia.englishopenjob.domain.repository.LearningSyncState
import com.caldelia.englishopenjob.notifications.presentation.NotificationsPanel
import com.caldelia.englishopenjob.notifications.presentation.PushViewModel
import com.caldelia.englishopenjob.presentation.AccountUiState
import com.caldelia.englishopenjob.presentation.AccountViewModel
import com.caldelia.englishopenjob.presentation.LearningViewModel
import com.caldelia.englishopenjob.presentation.components.Page
import com.caldelia.englishopenjob.presentation.components.Panel
import com.caldelia.englishopenjob.presentation.theme.AppearancePicker
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

@Composable
fun AccountScreen(
    account: AccountUiState,
    accountModel: AccountViewModel,
    sync: LearningSyncState,
    syncModel: LearningViewModel,
    referralRepository: ReferralsRepository
) {
    // These four lines only give shorter local names to the parameters; each alias refers to the
    // same object, so the body below can use either name.
    val ui = account
    val vm = accountModel
    val learning = syncModel
    val referrals = referralRepository
    val uriHandler = LocalUriHandler.current
    Page(
        title = "Tu cuenta EnglishOpenJob",
        subtitle = "Preferencias, acceso y suscripciones."
    ) {
        // Banners stack in a fixed order (error, message, loading) above the panels, and more than
        // one can show at once.
        ui.error?.let { error ->
            Banner(
                container = MaterialTheme.colorScheme.errorContainer,
                content = MaterialTheme.colorScheme.onErrorContainer
            ) {
                Text(
                    text = error.message ?: "No se pudo completar la operación.",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // The reference line is added only when the error carries a trace id; otherwise
                // the banner holds just the message or the Spanish fallback text.
                error.traceId?.let { Text("Referencia: $it", style = MaterialTheme.typography.bodySmall) }
            }
        }
        ui.message?.let { message ->
            Banner(
                container = MaterialTheme.colorScheme.primaryContainer,
                content = MaterialTheme.colorScheme.onPrimaryContainer
            ) {
                Text(message, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // While loading, this banner holds only a spinner. The same flag disables most action
        // buttons below, so repeated taps cannot start overlapping account operations.
        if (ui.loading) {
            Banner(
                container = MaterialTheme.colorScheme.surfaceVariant,
                content = MaterialTheme.colorScheme.onSurfaceVariant
            ) {
                CircularProgressIndicator(strokeWidth = 2.dp)
            }
        }
        // Every panel below is drawn only when a user is present; with a null user the page shows
        // at most the banners above.
        ui.user?.let { user ->
            PanelColumn {
                ProfileHeader(user.displayName, user.email, user.googleLinked, user.emailVerified)
                SectionDivider()
                SectionTitle("Apariencia")
                // Appearance changes are blocked while an account operation is loading, like the
                // logout button below.
                AppearancePicker(
                    selection = user.theme,
                    enabled = !ui.loading,
                    onChange = ThemeSelectionAction(vm)
                )
                SectionDivider()
                OutlinedButton(
                    onClick = LogoutAction(vm),
                    enabled = !ui.loading,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Cerrar sesión") }
            }
            // El panel se recrea al cambiar de usuario.
            key(user.id) {
                ReferralsPanel(user, referrals)
            }
            // Collecting the flow here recomposes this part of the screen whenever the learning
            // state changes, so the guest panel appears or disappears as guestAvailable flips.
            val learningState by learning.state.collectAsState()
            if (learningState.guestAvailable) {
                PanelColumn {
                    SectionTitle("Progreso del invitado")
                    Text(
                        text = "Incorpora el avance local de este idioma solo si es tuyo. Se conservan las preferencias de la cuenta y los valores mayores de avance y monedas; la copia del invitado y una copia previa de la cuenta permanecen aquí.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // This flag lives only in composition. It resets if the guest panel leaves
                    // composition, for example when guestAvailable turns false.
                    var confirmImport by remember { mutableStateOf(false) }
                    // The import is disabled while any transfer message is shown, so it cannot
                    // start during a download or sync.
                    Button(
                        onClick = { confirmImport = true },
                        enabled = learningState.transferMessage == null,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Incorporar progreso del invitado") }
                    // The dialog's confirm action clears the flag before calling
                    // importGuestProgress, so the dialog closes even if the import takes time.
                    if (confirmImport) {
                        AlertDialog(
                            onDismissRequest = { confirmImport = false },
                            title = { Text("¿Incorporar progreso del invitado?") },
                            text = {
                                Text("Ambos avances son de la misma persona. No merges datos de otra persona compartiendo dispositivo.")
                            },
                            confirmButton = {
                                TextButton(
                                    onClick = {
                                        confirmImport = false
                                        learning.importGuestProgress()
                                    }
                                ) { Text("Incorporar") }
                            },
                            dismissButton = {
                                TextButton(onClick = { confirmImport = false }) { Text("Cancelar") }
                            }
                        )
                    }
                }
            }
            // The cast assumes the process runs under EnglishOpenJobApplication and throws
            // ClassCastException otherwise. The previews do not call AccountScreen, so they do not
            // reach this line.
            val push = (LocalContext.current.applicationContext as EnglishOpenJobApplication).container.push
            // viewModel() returns the existing instance for the current ViewModelStoreOwner and
            // uses this factory only when none exists yet. The same PushViewModel therefore
            // survives recomposition and a change of user.id.
            val pushVm: PushViewModel = viewModel(factory = PushViewModelFactory(push))
            NotificationsPanel(user.id, pushVm)
            PanelColumn {
                SectionTitle("Progreso y uso sin conexión")
                SyncStatusCard(sync.message)
                Text(
                    text = "Tu progreso se guarda por usuario e idioma y se sincroniza automáticamente. La descarga se guarda en este dispositivo.",
                    style = MaterialTheme.typography.bodyMedium
                )
                // A transfer message means a download or sync is in progress. It shows a progress
                // bar and text and disables the three transfer buttons below.
                val transferState by learning.state.collectAsState()
                transferState.transferMessage?.let { transferMessage ->
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    Text(transferMessage, style = MaterialTheme.typography.bodySmall)
                }
                Button(
                    onClick = DownloadOfflineAction(learning),
                    enabled = transferState.transferMessage == null,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label depends on sync.offline: with a download present the button offers
                    // to refresh it.
                    Text(if (sync.offline) "Actualizar descarga" else "Descargar este idioma para usar offline")
                }
                OutlinedButton(
                    onClick = SynchronizeAction(learning),
                    enabled = transferState.transferMessage == null,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Sincronizar ahora") }
                // The prefer-local switch and the delete button below both appear only when a
                // download exists, since both act on it.
                if (sync.offline) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Usar descarga aunque haya conexión",
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The switch reflects sync.preferLocal, and the new checked value goes to
                        // PreferLocalAction; the screen does not store it.
                        Switch(checked = sync.preferLocal, onCheckedChange = PreferLocalAction(learning))
                    }
                }
                if (sync.offline) {
                    TextButton(
                        onClick = RemoveOfflineAction(learning),
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                    ) { Text("Eliminar descarga") }
                }
                // null: sin confirmación pendiente; true/false: copia elegida para resolver el conflicto.
                var pendingResolution by remember { mutableStateOf<Boolean?>(null) }
                // The two buttons do not resolve anything directly; they only set
                // pendingResolution, which opens the confirmation dialog below. For example, "keep
                // server copy" sets true.
                if (sync.conflict) {
                    Banner(
                        container = MaterialTheme.colorScheme.errorContainer,
                        content = MaterialTheme.colorScheme.onErrorContainer
                    ) {
                        Text(
                            text = "Hay un conflicto de progreso. Elige qué copia conservar.",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        OutlinedButton(
                            onClick = { pendingResolution = true },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Conservar la copia del servidor") }
                        OutlinedButton(
                            onClick = { pendingResolution = false },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Conservar la copia local") }
                    }
                }
                // replaceLocal comes from the conflict buttons: true keeps the server copy and
                // replaces the local one, false does the opposite. On confirm it is passed to
                // resolveSync, then the pending choice is cleared.
                pendingResolution?.let { replaceLocal ->
                    AlertDialog(
                        onDismissRequest = { pendingResolution = null },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    learning.resolveSync(replaceLocal)
                                    pendingResolution = null
                                }
                            ) { Text("Continuar") }
                        },
                        dismissButton = {
                            TextButton(onClick = { pendingResolution = null }) { Text("Cancelar") }
                        },
                        title = { Text("¿Resolver el conflicto?") },
                        text = {
                            Text(
                                "Exporta tu progreso antes de continuar. Se sustituirá " +
                                    (if (replaceLocal) "la copia local" else "la copia del servidor") + "."
                            )
                        }
                    )
                }
                // The three notes below are static text and do not read any state.
                SectionDivider()
                Text(
                    text = "La nube conserva tu avance y el detalle de las últimas 64 sesiones, 32 partidas y 10 conversaciones. Exporta una copia local para conservar más detalle.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = "Los mundos Plus descargados necesitan renovar su acceso cada siete días. Actualiza la descarga cuando tengas conexión.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    text = "Para escuchar offline instala la voz del idioma elegido en Android. El primer inicio de sesión y los pagos requieren conexión.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // SubscriptionPanel and AccountDeletionPanel receive the whole UI state and the
            // account view model, so they react to the same loading flag as the rest of the page.
            SubscriptionPanel(ui, vm)
            AccountDeletionPanel(ui, vm)
            PanelColumn {
                SectionTitle("Operaciones de pago")
                // The empty text shows when billing is null, operations is null or the list is
                // empty. In the null cases the forEach below is skipped by the safe calls, so
                // exactly one of the two branches shows content.
                if (ui.billing?.operations.isNullOrEmpty()) {
                    Text(
                        text = "Todavía no hay operaciones.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                ui.billing?.operations?.forEach { operation ->
                    OperationCard(operation.status, operation.errorCode, operation.traceId)
                }
            }
        }
    }
}

/**
 * Account deletion in steps: review the scope, request a code by email, then confirm with the
 * 4-digit code and the acknowledgement. Cancel closes the flow at any step.
 */
@Composable
fun AccountDeletionPanel(ui: AccountUiState, vm: AccountViewModel) {
    // The flow is driven only by ui.deletionScope and ui.deletionRequest. Null scope shows the
    // review button, scope without a request shows the send-code button, and both present shows
    // the code entry.
    PanelColumn {
        SectionTitle("Eliminar cuenta")
        val scope = ui.deletionScope
        if (scope == null) {
            OutlinedButton(
                onClick = ReviewDeletionAction(vm),
                enabled = !ui.loading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Revisar eliminación de la cuenta") }
            // This leaves the PanelColumn lambda early, so before a scope is loaded the panel
            // shows only the review button and no Cancel button.
            return@PanelColumn
        }
        // joinToString uses its default ", " separator, so a list like [a, b] reads "a, b"; an
        // empty list leaves the text after the colon empty.
        Text("Se eliminará: ${scope.deletedData.joinToString()}", style = MaterialTheme.typography.bodyMedium)
        Text("Se conservará: ${scope.retainedData.joinToString()}", style = MaterialTheme.typography.bodyMedium)
        Text(scope.billingPrerequisite, style = MaterialTheme.typography.bodySmall)
        Text("Plazo de gracia: ${scope.gracePeriodDays} días.", style = MaterialTheme.typography.bodySmall)
        val request = ui.deletionRequest
        if (request == null) {
            Button(
                onClick = RequestDeletionAction(vm),
                enabled = !ui.loading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Enviar código de eliminación") }
        } else {
            // Both fields are keyed by requestId. When a new deletion request arrives, the typed
            // code and the checkbox start over blank and unchecked.
            var code by remember(request.requestId) { mutableStateOf("") }
            var acknowledged by remember(request.requestId) { mutableStateOf(false) }
            // Input is reduced to digits and then capped at four. For example, pasting "12a345"
            // keeps "12345" and then "1234".
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit).take(4) },
                label = { Text("Código de 4 dígitos") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = acknowledged, onCheckedChange = { acknowledged = it })
                Text("Entiendo que mi cuenta se eliminará.", style = MaterialTheme.typography.bodyMedium)
            }
            // Because input is capped at four digits, length == 4 means the code is complete. The
            // button also needs the acknowledgement checked and no loading in progress.
            Button(
                onClick = { vm.confirmDeletion(code, acknowledged) },
                enabled = !ui.loading && code.length == 4 && acknowledged,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Eliminar mi cuenta") }
        }
        // Cancel is reached in both the send-code and the code-entry steps, but not before a scope
        // is loaded, because of the early return above.
        TextButton(onClick = CloseDeletionAction(vm)) { Text("Cancelar") }
    }
}

/**
 * Wraps content in the shared Panel with a full-width column and 12 dp spacing, so every panel on
 * this screen has the same vertical rhythm.
 */
@Composable
private fun PanelColumn(content: @Composable ColumnScope.() -> Unit) {
    Panel {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text = text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

/**
 * CircleShape gives the label fully rounded ends at any text length; the caller picks the
 * container and text colours.
 */
@Composable
private fun Pill(text: String, container: Color, content: Color) {
    Surface(shape = CircleShape, color = container, contentColor = content) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * The Surface's contentColor becomes the default colour for Material text inside the body, so
 * callers set only the two colours and not each Text.
 */
@Composable
private fun Banner(
    container: Color,
    content: Color,
    body: @Composable ColumnScope.() -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = container,
        contentColor = content
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = body
        )
    }
}

/**
 * A 1 dp full-width Box filled with the outline colour serves as the divider line between
 * sections.
 */
@Composable
private fun SectionDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(MaterialTheme.colorScheme.outlineVariant)
    )
}

/**
 * Draws an initial-letter avatar next to name and email, then a pill for the sign-in method and,
 * only when verified, a second pill.
 */
@Composable
private fun ProfileHeader(
    displayName: String,
    email: String,
    googleLinked: Boolean,
    emailVerified: Boolean
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary
            ) {
                Box(modifier = Modifier.size(56.dp), contentAlignment = Alignment.Center) {
                    // The initial is derived from the display name: "  abc" trims to "abc",
                    // take(1) gives "a", uppercase gives "A". A blank name becomes "" and falls
                    // back to "?".
                    Text(
                        text = displayName.trim().take(1).uppercase().ifEmpty { "?" },
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(text = displayName, style = MaterialTheme.typography.titleLarge)
                Text(
                    text = email,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Pill(
                text = if (googleLinked) "Vinculada con Google" else "Correo y contraseña",
                container = MaterialTheme.colorScheme.secondaryContainer,
                content = MaterialTheme.colorScheme.onSecondaryContainer
            )
            if (emailVerified) {
                Pill(
                    text = "Correo verificado",
                    container = MaterialTheme.colorScheme.tertiaryContainer,
                    content = MaterialTheme.colorScheme.onTertiaryContainer
                )
            }
        }
    }
}

/**
 * Shows the sync message as given, with no formatting, inside a secondary-coloured card.
 */
@Composable
private fun SyncStatusCard(message: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(12.dp),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun OperationCard(status: String, errorCode: String?, traceId: String?) {
    // Only the exact status string "RETRYABLE_FAILED" switches the pill to error colours; any
    // other status, including other failures, uses the secondary colours.
    val error = status == "RETRYABLE_FAILED"
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Pill(
                text = status,
                container = if (error) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer,
                content = if (error) MaterialTheme.colorScheme.onErrorContainer else MaterialTheme.colorScheme.onSecondaryContainer
            )
            // The detail line needs an error code. With code "E1" and trace "T9" it reads "E1 ·
            // Referencia: T9". With no trace it is just "E1", and a trace without a code shows
            // nothing.
            errorCode?.let { code ->
                Text(
                    text = traceId?.let { "$code · Referencia: $it" } ?: code,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Both previews render the same sample content under the Spanish locale, one in the default light
 * mode and one with the night UI mode.
 */
@Preview(name = "Cuenta", locale = "es")
@Composable
private fun AccountDesignPreview() {
    EnglishOpenJobTheme { AccountDesignPreviewContent() }
}

@Preview(name = "Cuenta oscura", locale = "es", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun AccountDesignPreviewDark() {
    EnglishOpenJobTheme { AccountDesignPreviewContent() }
}

/**
 * Builds a sample from the private helpers with fixed values and no view models, so it can render
 * in the preview without the application container.
 */
@Composable
private fun AccountDesignPreviewContent() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Banner(MaterialTheme.colorScheme.errorContainer, MaterialTheme.colorScheme.onErrorContainer) {
            Text("Hay un conflicto de progreso. Elige qué copia conservar.", fontWeight = FontWeight.SemiBold)
        }
        Banner(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.onPrimaryContainer) {
            // Here a status card sits inside a banner, which shows how the two surfaces look when
            // nested.
            SyncStatusCard("Cambios pendientes: 2.")
        }
        PanelColumn {
            ProfileHeader("Ada", "ada@example.com", googleLinked = true, emailVerified = true)
        }
        PanelColumn {
            SectionTitle("Operaciones de pago")
            // The sample status is "RETRYABLE_FAILED", so this preview shows the error colours and
            // the code-with-reference line.
            OperationCard("RETRYABLE_FAILED", "PLAY_BILLING", "abc1234567")
        }
        PanelColumn {
            Text("La nube conserva el avance reciente para usar la app online y offline.")
        }
    }
}
