/*
 * Shows a card for turning push notifications on or off for one user, joining a PushViewModel's
 * state with Android's runtime notification permission. NotificationsPanel collects the view-model
 * state, refreshes it on entry and on each resume, tracks an in-flight permission request in
 * saveable state, and works out the toggle's checked and enabled flags. NotificationsPanelContent
 * holds no state: it only draws those flags and forwards taps through onToggle and onOpenSettings.
 * Switching on with Android 13 or later and no permission first records the pending user, then
 * launches the request. The result then calls enable or permissionDenied only if the user still
 * matches.
 */
package com.caldelia.englishopenjob.notifications.presentation

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.caldelia.englishopenjob.presentation.theme.EnglishOpenJobTheme

/**
 * Panel de notificaciones push: pide el permiso POST_NOTIFICATIONS cuando hace falta y
 * activa/desactiva las push para `user` a través de [PushViewModel].
 */
@Composable
fun NotificationsPanel(user: String, vm: PushViewModel) {
    // Collection is tied to the lifecycle, so state updates are only collected while the owner is
    // at least STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Cada regreso a primer plano (ON_RESUME) refresca el estado. Así, si el usuario
    // concede el permiso desde los ajustes del sistema y vuelve, el panel se actualiza solo
    // (sin tocar el interruptor).
    DisposableEffect(user, lifecycle) {
        // The first refresh runs as soon as the effect starts. Because the effect is keyed on user
        // and lifecycle, a new user disposes the old observer, which captured the old user, and
        // registers a fresh one.
        vm.refresh(user)
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.refresh(user)
        }
        lifecycle.addObserver(observer)
        // Without this removal the observer would outlive the panel and keep calling refresh for a
        // user that may no longer be shown.
        onDispose { lifecycle.removeObserver(observer) }
    }

    // La solicitud pendiente sobrevive a cambios de configuración. Guardamos el usuario
    // pendiente y lo comparamos con el usuario actual (currentUser), no con el capturado
    // al crear la solicitud.
    val pendingUser = rememberSaveable { mutableStateOf<String?>(null) }
    // The launcher callback is remembered across recompositions, so it reads the user through this
    // holder to see the value from the latest composition rather than the one it captured.
    val currentUser = rememberUpdatedState(user)

    // Nunca registrar a otro usuario: si el usuario del panel cambia mientras hay una
    // solicitud en vuelo, invalidarla (el launcher recordado podría llamar un closure viejo).
    LaunchedEffect(user) {
        // Example: a request starts for "ana" and the panel switches to "ben". pendingUser "ana"
        // differs from "ben", so it is cleared, the toggle unlocks, and the later result finds
        // requested null, which does not match "ben", so it does nothing.
        if (pendingUser.value != null && pendingUser.value != user) pendingUser.value = null
    }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val requested = pendingUser.value
        // Cleared before acting, whatever the outcome, so canToggle and waitingPermission drop
        // back as soon as the system dialog returns.
        pendingUser.value = null
        // Solo progresar si esta callback corresponde al usuario actual; si cambió, el permiso
        // ya quedó concedido/denegado en el SO y cualquier refresh recuperará la verdad.
        if (requested == currentUser.value) {
            // Here requested equals currentUser.value, so enabling uses the same user the request
            // was made for.
            if (granted) vm.enable(currentUser.value) else vm.permissionDenied()
        }
    }
    // Taps are blocked while the view model is busy or a permission request is pending. When push
    // is not configured, the row stays usable only if push is already enabled. Example: configured
    // false, enabled true, not busy, nothing pending gives true, so the user can switch off but
    // never on.
    val canToggle = !state.busy && pendingUser.value == null && (vm.configured || state.enabled)
    // Shown as on only when both the view model and the system agree. With enabled true but
    // systemAllowed false the switch appears off, so a tap sends isOn true and goes through the
    // permission/enable path again.
    val checked = state.enabled && state.systemAllowed

    // Encender pide el permiso si hace falta y activa; apagar desactiva.
    val onToggle: (Boolean) -> Unit = { isOn ->
        when {
            // toggleable passes the negation of checked, so isOn is false only when the row was
            // shown as on.
            !isOn -> vm.disable(user)
            // Below API 33 there is no runtime notification permission, so the request is only
            // made from TIRAMISU on and only when the view model reports it missing; otherwise
            // this falls through to enable.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !vm.permissionGranted -> {
                // Marcar la solicitud ANTES de lanzar; el callback usa currentUser (vigente) para
                // confirmar que sigue siendo el mismo usuario antes de registrar.
                pendingUser.value = user
                // The result arrives asynchronously in the launcher callback above, which clears
                // pendingUser.
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            else -> vm.enable(user)
        }
    }

    // waitingPermission mirrors a non-null pendingUser. The settings action opens this app's page
    // via EXTRA_APP_PACKAGE, and returning from it fires ON_RESUME, which refreshes the state
    // through the observer above.
    NotificationsPanelContent(
        configured = vm.configured,
        checked = checked,
        canToggle = canToggle,
        busy = state.busy,
        waitingPermission = pendingUser.value != null,
        systemAllowed = state.systemAllowed,
        permissionGranted = vm.permissionGranted,
        message = state.message,
        onToggle = onToggle,
        onOpenSettings = {
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
            )
        },
    )
}

/**
 * Holds no state and reads no view model: every flag comes from the caller, which lets the
 * previews below draw any combination directly.
 */
@Composable
internal fun NotificationsPanelContent(
    configured: Boolean,
    checked: Boolean,
    canToggle: Boolean,
    busy: Boolean,
    waitingPermission: Boolean,
    systemAllowed: Boolean,
    permissionGranted: Boolean,
    message: String?,
    onToggle: (Boolean) -> Unit,
    onOpenSettings: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Animates between the two backgrounds whenever checked flips, instead of switching colours at
    // once.
    val toggleContainer by animateColorAsState(
        targetValue = if (checked) {
            scheme.primaryContainer
        } else {
            // A translucent surface variant keeps the off state visually quieter than the primary
            // container.
            scheme.surfaceVariant.copy(alpha = 0.35f)
        },
        label = "pushToggleColor",
    )

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
        border = BorderStroke(1.dp, scheme.outlineVariant),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cabecera: ícono + título + subtítulo.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                NotificationIconBadge()
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = "Notificaciones push",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = "Recibe tus avisos también fuera de la app.",
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Aviso si falta configuración de push.
            if (!configured) {
                // Only a notice: the toggle itself is gated by canToggle, which the caller
                // computes using configured.
                PushNote(
                    text = "Las notificaciones aún no están disponibles para esta versión.",
                    icon = "ℹ️",
                    container = scheme.secondaryContainer.copy(alpha = 0.5f),
                    contentColor = scheme.onSecondaryContainer,
                )
            }

            // Interruptor principal: toda la fila conmuta el switch.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(toggleContainer)
                    .toggleable(
                        value = checked,
                        enabled = canToggle,
                        role = Role.Switch,
                        onValueChange = onToggle,
                    )
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = "Activar notificaciones push",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Order sets priority: with waitingPermission and busy both true the
                    // permission text wins, and busy hides the on/off wording even when checked is
                    // true.
                    val status = when {
                        waitingPermission -> "Esperando tu permiso de Android…"
                        busy -> "Actualizando notificaciones…"
                        checked -> "✓ Activadas en este dispositivo"
                        else -> "Desactivadas en este dispositivo"
                    }
                    Text(
                        text = status,
                        color = if (checked) {
                            scheme.onPrimaryContainer
                        } else {
                            scheme.onSurfaceVariant
                        },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // With onCheckedChange null the Switch takes no input of its own, so each tap is
                // handled once by the row's toggleable. enabled only mirrors canToggle for its
                // look.
                Switch(
                    // El estado lo posee la fila (toggleable). El Switch es informativo.
                    checked = checked,
                    onCheckedChange = null,
                    enabled = canToggle,
                )
            }

            // Progreso mientras se actualiza el estado.
            if (busy) {
                // No progress value is passed, so the bar is indeterminate and shows only that
                // work is in progress.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(CircleShape),
                )
            }

            // Aviso y acceso a ajustes si el sistema bloquea las notificaciones.
            if (!systemAllowed) {
                // Without permission the fix is to switch on and accept the dialog. With
                // permission granted but notifications still blocked, only the system settings can
                // help, hence the error colours.
                when {
                    // Sin permiso concedido: pedirlo ES recuperable → guiar a encender el switch.
                    !permissionGranted -> PushNote(
                        text = "Enciende el switch y acepta el permiso de Android para recibir avisos.",
                        icon = "🔔",
                        container = scheme.secondaryContainer.copy(alpha = 0.5f),
                        contentColor = scheme.onSecondaryContainer,
                    )
                    // Permiso concedido pero el sistema las bloquea: habilitarlas desde los ajustes.
                    else -> PushNote(
                        text = "Android bloquea los avisos. Puedes habilitarlos desde los ajustes.",
                        icon = "⚠️",
                        container = scheme.errorContainer.copy(alpha = 0.6f),
                        contentColor = scheme.onErrorContainer,
                    )
                }
                // Shown in both branches, so the settings shortcut is always there while the
                // system does not allow notifications.
                TextButton(
                    onClick = onOpenSettings,
                    contentPadding = PaddingValues(horizontal = 0.dp),
                ) {
                    Text(text = "Abrir ajustes de notificaciones →", fontWeight = FontWeight.SemiBold)
                }
            }

            // Último mensaje de estado, si lo hay.
            if (message != null) {
                // Drawn last, below any system notice, so the latest status text closes the card.
                PushNote(
                    text = message,
                    icon = "💬",
                    container = scheme.surfaceVariant.copy(alpha = 0.5f),
                    contentColor = scheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Bloque informativo tonal (avisos / estados in-card, sin cuadros chillones). */
@Composable
private fun PushNote(text: String, icon: String, container: Color, contentColor: Color) {
    // Fills the width with a rounded tonal surface. contentColor is set here so both texts inherit
    // it without their own colour argument.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = container,
        contentColor = contentColor,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The icon sits in its own Text, top-aligned, so it stays on the first line when the
            // message wraps.
            Text(text = icon, style = MaterialTheme.typography.bodyMedium)
            Text(text = text, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Positional order: configured, checked, canToggle, busy, waitingPermission, systemAllowed,
 * permissionGranted, message, onToggle, onOpenSettings. This one draws the on state with status "✓
 * Activadas" and no notes.
 */
@Preview(name = "Notifs ON", showBackground = true)
@Composable
private fun NotificationsEnabledPreview() = PreviewHost {
    NotificationsPanelContent(true, true, true, false, false, true, true, null, {}, {})
}

@Preview(name = "Notifs OFF", showBackground = true)
@Composable
private fun NotificationsDisabledPreview() = PreviewHost {
    // Off but togglable, permission not granted. systemAllowed is true, so no system note or
    // settings button appears.
    NotificationsPanelContent(true, false, true, false, false, true, false, null, {}, {})
}

@Preview(name = "Notifs OCUPADO", showBackground = true)
@Composable
private fun NotificationsBusyPreview() = PreviewHost {
    // busy true with canToggle false: status reads "Actualizando notificaciones…", the switch is
    // disabled, the progress bar shows and the message note closes the card.
    NotificationsPanelContent(
        true,
        false,
        false,
        true,
        false,
        true,
        true,
        "Actualizando suscripción push",
        {},
        {},
    )
}

@Preview(name = "Notifs PERMISO", showBackground = true)
@Composable
private fun NotificationsNeedPermissionPreview() = PreviewHost {
    // Passes the same flag values as the OFF preview, so it draws the same card.
    NotificationsPanelContent(true, false, true, false, false, true, false, null, {}, {})
}

@Preview(name = "Notifs BLOQUEADO", showBackground = true)
@Composable
private fun NotificationsBlockedPreview() = PreviewHost {
    // systemAllowed false with permissionGranted true picks the error note and the settings
    // button, followed by the message note.
    NotificationsPanelContent(
        true,
        false,
        true,
        false,
        false,
        false,
        true,
        "Notificaciones bloqueadas por Android",
        {},
        {},
    )
}

@Preview(name = "Notifs NO CONFIG", showBackground = true)
@Composable
private fun NotificationsNotConfiguredPreview() = PreviewHost {
    // configured false and canToggle false: the info notice appears and the row and switch are
    // disabled.
    NotificationsPanelContent(false, false, false, false, false, true, false, null, {}, {})
}

@Composable
private fun PreviewHost(content: @Composable () -> Unit) {
    // Wraps each preview in the app theme so MaterialTheme.colorScheme resolves to the app's
    // colours, with padding around the card.
    EnglishOpenJobTheme {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
