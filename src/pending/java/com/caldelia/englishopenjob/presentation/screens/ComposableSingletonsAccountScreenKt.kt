/*
 * Holds pieces of fixed account-screen content as composable lambdas, each stored once in a
 * property so every caller reuses the same instance. A property's type decides where it can go:
 * RowScope lambdas fit button content slots, ColumnScope lambdas fit column bodies, and lambdas
 * with no receiver fit plain slots such as titles. Some lambdas pass other properties of this
 * object as button content. All strings are fixed Spanish labels and sample values.
 */
package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * Properties initialize in declaration order when the object is first used, but lambdas read other
 * properties only inside their bodies, so that order does not matter here.
 */
object `ComposableSingletons$AccountScreenKt` {
    /**
     * Has the same body as the lambda further down: both only call AccountDesignPreviewContent
     * with no arguments.
     */
    internal val `lambda$1595173046`: @Composable () -> Unit = {
        AccountDesignPreviewContent()
    }

    internal val `lambda$1209714190`: @Composable RowScope.() -> Unit = {
        Text(text = "Cerrar sesión")
    }

    internal val `lambda$2079585749`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    /**
     * No progress value is passed, so the bar is indeterminate; it spans the full width and the
     * message sits below it.
     */
    internal val `lambda$-878705177`: @Composable ColumnScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        Text(
            text = "Procesando tu solicitud de cuenta…",
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * The button contents point to properties declared later. This works because they are read
     * only when this lambda runs, after the object has finished initializing.
     */
    internal val `lambda$1184807293`: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Progreso y uso sin conexión")
        SyncStatusCard("Todo sincronizado. Descarga offline disponible.")
        Button(
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            content = `lambda$-1444733043`,
        )
        OutlinedButton(
            onClick = {},
            modifier = Modifier.fillMaxWidth(),
            content = `lambda$-1335197109`,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // RowScope's weight(1f) gives the label all the width the switch leaves, which pushes
            // the switch to the end of the row even with Arrangement.Start.
            Text(
                text = "Usar descarga aunque haya conexión",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Checked is a constant and the handler ignores the new value, so the switch always
            // shows as on.
            Switch(
                checked = true,
                onCheckedChange = {},
            )
        }
    }

    internal val `lambda$-226937896`: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    internal val `lambda$28451476`: @Composable RowScope.() -> Unit = {
        Text(text = "Quitar descarga")
    }

    internal val `lambda$-1444733043`: @Composable RowScope.() -> Unit = {
        Text(text = "Actualizar descarga")
    }

    internal val `lambda$-1752474164`: @Composable RowScope.() -> Unit = {
        Text(text = "Conservar este dispositivo")
    }

    internal val `lambda$2085156690`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "No se pudo completar la operación.",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = "Referencia: abc-123",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    internal val `lambda$180667340`: @Composable () -> Unit = {
        AccountDesignPreviewContent()
    }

    internal val `lambda$-657990630`: @Composable RowScope.() -> Unit = {
        Text(text = "Continuar")
    }

    /**
     * One card passes null for both trailing arguments and the other passes values for both, the
     * two shapes used with OperationCard here.
     */
    internal val `lambda$-917646210`: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Operaciones de pago")
        OperationCard("PAID", null, null)
        OperationCard("RETRYABLE_FAILED", "CARD_DECLINED", "trace-42")
    }

    internal val `lambda$-664948873`: @Composable RowScope.() -> Unit = {
        Text(text = "Sincronizar ahora")
    }

    internal val `lambda$-659340012`: @Composable RowScope.() -> Unit = {
        Text(text = "Cerrar sesión")
    }

    internal val `lambda$-1335197109`: @Composable RowScope.() -> Unit = {
        Text(text = "Sincronizar ahora")
    }

    /**
     * The sign-out button takes its label from the RowScope lambda declared just above.
     */
    internal val `lambda$-191913786`: @Composable ColumnScope.() -> Unit = {
        ProfileHeader(
            "Ana Pérez",
            "ana@example.com",
            true,
            true,
        )
        SectionDivider()
        OutlinedButton(
            onClick = { },
            modifier = Modifier.fillMaxWidth(),
            content = `lambda$-659340012`,
        )
    }

    internal val `lambda$-983786231`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "Preferencias guardadas.",
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    internal val `lambda$1616248727`: @Composable RowScope.() -> Unit = {
        Text(text = "Incorporar")
    }

    /**
     * Has no receiver, unlike the button labels, so it fits a plain composable slot rather than a
     * row content slot.
     */
    internal val `lambda$-1554672973`: @Composable () -> Unit = {
        Text(text = "Resolver conflicto")
    }

    internal val `lambda$-118545327`: @Composable RowScope.() -> Unit = {
        Text(text = "Incorporar mi progreso invitado")
    }

    internal val `lambda$1157005552`: @Composable () -> Unit = {
        Text(text = "¿Incorporar este progreso a tu cuenta?")
    }

    internal val `lambda$-23352811`: @Composable RowScope.() -> Unit = {
        Text(text = "Usar progreso del servidor")
    }

    /**
     * Has no receiver, like the question text above, so it fits the same kind of slot.
     */
    internal val `lambda$1388674063`: @Composable () -> Unit = {
        Text(
            text = "No se borrará la copia del invitado. El resultado se sincronizará dentro de la cuota de esta cuenta.",
        )
    }
}
