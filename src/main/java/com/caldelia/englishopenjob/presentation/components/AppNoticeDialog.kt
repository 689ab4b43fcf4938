/*
 * Shows a modal notice that switches between a plain information message and a reward
 * announcement, depending on whether a coin count is passed. The single nullable coins value
 * drives every variant: the badge glyph, the title, the optional amount line and the button label.
 * A dismiss request from outside the dialog and a tap on the button both call the same onDismiss.
 * The caller therefore controls visibility and closes the dialog by no longer composing it.
 */
package com.caldelia.englishopenjob.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * A null coins means a plain notice. Any non-null value selects the reward layout and is printed
 * as given, including zero or a negative number.
 */
@Composable
fun AppNoticeDialog(
    message: String,
    coins: Int? = null,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            // Vertical scrolling keeps the button reachable when a long message is taller than the
            // dialog. Because padding comes after verticalScroll in the chain, the padding scrolls
            // along with the content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Surface(
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    Box(
                        modifier = Modifier.size(60.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The badge shows a text "i" glyph for plain notices and a coin icon at
                        // half the 60dp circle's size for rewards.
                        if (coins == null) {
                            Text(
                                text = "i",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                        } else {
                            CoinIcon(modifier = Modifier.size(30.dp))
                        }
                    }
                }
                // The heading semantics let screen readers jump straight to this title.
                Text(
                    text = if (coins == null) "Aviso" else "¡Recompensa otorgada!",
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.semantics { heading() },
                )
                if (coins != null) {
                    // Only exactly 1 takes the singular form. For example, coins = 5 gives "+5
                    // monedas" and coins = 0 gives "+0 monedas".
                    Text(
                        text = if (coins == 1) "+1 moneda" else "+$coins monedas",
                        style = MaterialTheme.typography.headlineMedium,
                    )
                }
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The label differs by mode, but the button always calls onDismiss.
                    Text(text = if (coins == null) "Entendido" else "Continuar")
                }
            }
        }
    }
}
