package com.caldelia.englishopenjob.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Card with a source-to-target header, an input field with its actions, status and error lines,
 * and a result panel. Every callback defaults to a no-op, so any action left unset is shown but
 * does nothing.
 */
@Composable
internal fun InterpreterCard(
    label: String,
    value: String,
    text: String,
    onValueChange: (String) -> Unit,
    fieldLabel: String,
    placeholder: String,
    ui: TranslationUi,
    isTranslating: Boolean = false,
    supporting: String? = null,
    status: String = "",
    errorHint: String = "",
    onRetry: () -> Unit = {},
    onClear: () -> Unit = {},
    onReplaceFromClipboard: () -> Unit = {},
    actionLabel: String? = null,
    onActionClick: () -> Unit = {},
    extraContent: @Composable () -> Unit = {},
    onCopySpeaker: () -> Unit = {},
    onSpeak: (String) -> Unit = {},
    onCopy: (String) -> Unit = {},
    onShare: () -> Unit = {},
    resultPlaceholder: String = "",
) {
    val scheme = MaterialTheme.colorScheme

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
    ) {
        Column {
            // Header: source language → target language.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = label,
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                // The arrow is decorative, so screen readers read only the two labels. The
                // auto-mirrored icon flips in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = scheme.onSurfaceVariant,
                )
                Text(
                    text = value,
                    color = scheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            HorizontalDivider(color = scheme.outlineVariant)
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A null supporting value adds no row and no spacing.
                supporting?.let {
                    Text(
                        text = it,
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The field grows from 2 to 5 lines and then scrolls. The disabled container
                // colour matches the enabled ones, so locking the field does not change its
                // background.
                TextField(
                    value = text,
                    onValueChange = { onValueChange(it) },
                    modifier = Modifier.fillMaxWidth(),
                    // Input is locked while a translation is running.
                    enabled = !isTranslating,
                    label = { Text(fieldLabel) },
                    placeholder = { Text(placeholder) },
                    // The clear button only appears once there is text to clear.
                    trailingIcon = if (text.isNotEmpty()) {
                        {
                            // The clear button stays visible during a translation but is disabled.
                            // It reuses fieldLabel as its accessibility description.
                            IconButton(onClick = onClear, enabled = !isTranslating) {
                                Icon(
                                    imageVector = Icons.Rounded.Close,
                                    contentDescription = fieldLabel,
                                )
                            }
                        }
                    } else {
                        null
                    },
                    maxLines = 5,
                    minLines = 2,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = scheme.surfaceContainerLowest,
                        unfocusedContainerColor = scheme.surfaceContainerLowest,
                        disabledContainerColor = scheme.surfaceContainerLowest,
                    ),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(onClick = onReplaceFromClipboard, enabled = !isTranslating) {
                        Text("Paste")
                    }
                    // The extra action is only offered while the field is blank.
                    if (text.isBlank() && actionLabel != null) {
                        // Whitespace-only text counts as blank here but not for the clear button,
                        // which checks isNotEmpty, so both buttons can show at once.
                        TextButton(onClick = onActionClick, enabled = !isTranslating) {
                            Text(actionLabel)
                        }
                    }
                }
                extraContent()
                // A blank status removes the Text entirely, so clearing the status leaves no live
                // region behind.
                if (status.isNotBlank()) {
                    // Announced by accessibility services whenever it changes.
                    Text(
                        text = status,
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (errorHint.isNotBlank()) {
                    Text(
                        text = errorHint,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Retry is hidden during a translation so a second run cannot start while one
                    // is running. The error text itself stays visible.
                    if (!isTranslating) {
                        TextButton(onClick = onRetry) {
                            Text("Retry")
                        }
                    }
                }
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = scheme.primaryContainer,
                contentColor = scheme.onPrimaryContainer,
            ) {
                // The result panel is always present, even for empty input. It receives value as
                // its target label and the current field text as its source.
                TranslationResult(
                    targetLabel = value,
                    isTranslating = isTranslating,
                    sourceText = text,
                    ui = ui,
                    onCopySpeaker = onCopySpeaker,
                    onSpeak = onSpeak,
                    onCopy = onCopy,
                    onShare = onShare,
                    emptyText = resultPlaceholder,
                )
            }
        }
    }
}
